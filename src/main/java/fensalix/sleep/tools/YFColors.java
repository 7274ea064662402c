/*
 * Named color ints parsed once from #RRGGBB strings when the class loads. Without an alpha part,
 * parseColor makes each color fully opaque, so "#444444" becomes 0xFF444444. Several names share a
 * value: darkGray and foreground are both #444444, mintGreen and bCountColor #59B38E, and
 * mediumGray and subtitleGray #666666. Each is a separate constant, so changing one leaves its
 * twin as it was.
 */
package fensalix.sleep.tools;

import android.graphics.Color;

public class YFColors {

    // === Grays and accents ===
    public static final int darkGray = Color.parseColor("#444444");
    public static final int mediumGray = Color.parseColor("#666666");
    public static final int accentBlue = Color.parseColor("#409CFF");
    public static final int lightGray = Color.parseColor("#E1E1E1");
    /**
     * hintGray and captionGray hold the same #888888.
     */
    public static final int hintGray = Color.parseColor("#888888");

    public static final int offWhite = Color.parseColor("#F9F9F9");
    public static final int borderGray = Color.parseColor("#D8D8D8");
    public static final int paleGray = Color.parseColor("#CCCCCC");
    public static final int captionGray = Color.parseColor("#888888");
    public static final int subtitleGray = Color.parseColor("#666666");
    public static final int charcoal = Color.parseColor("#333333");

    // === General
    public static final int black = Color.parseColor("#000000");
    /**
     * pureBlack equals black; textBlack below equals charcoal, #333333.
     */
    public static final int pureBlack = Color.parseColor("#000000");
    public static final int textBlack = Color.parseColor("#333333");
    /** The town's building count. */
    public static final int bCountColor = Color.parseColor("#59B38E");
    /** Text and lines drawn over the screens' light background: the day theme's text colour. */
    public static final int foreground = Color.parseColor("#444444");

    // === Greens ===
    public static final int successGreen = Color.parseColor("#51A387");
    public static final int mintLight = Color.parseColor("#87D5B5");
    public static final int mintGreen = Color.parseColor("#59B38E");
    /**
     * The greens run from mintPale, lightest, through mintLight and seaGreen to mintGreen and
     * successGreen.
     */
    public static final int mintPale = Color.parseColor("#AAF2D4");
    public static final int seaGreen = Color.parseColor("#82D9B5");

    // === Golds ===
    public static final int sandLight = Color.parseColor("#D7BF87");
    public static final int sandGold = Color.parseColor("#B39859");
    public static final int cream = Color.parseColor("#F3DDAA");
    /**
     * sandBeige is close to sandLight but differs in two channels: #D9BF82 against #D7BF87.
     */
    public static final int sandBeige = Color.parseColor("#D9BF82");
    public static final int caramel = Color.parseColor("#C49456");

    // === Reds ===
    public static final int red = Color.parseColor("#CC5252");
    /**
     * softRed is a lighter tint beside red.
     */
    public static final int softRed = Color.parseColor("#E67E7E");

    // === Yellows ===
    public static final int amberYellow = Color.parseColor("#FFCE00");
    /**
     * orange and amberYellow complete the warm accents beside the golds.
     */
    public static final int orange = Color.parseColor("#F5A623");
}

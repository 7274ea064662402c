package strings;

/**
 * Stand-in for the hidden-string lookup that the floating menu (menu/*) calls. The code hides its
 * strings behind it; this stand-in decodes nothing and puts no text in their place: it gives back
 * the text it is passed, unchanged.
 */
public final class StringLookup {

    private StringLookup() {
    }

    public static String lookup(String encoded, String key) {
        return encoded;
    }
}

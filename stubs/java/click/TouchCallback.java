package click;

/** Stand-in for the floating menu's touch callback (menu/*): it holds the menu that owns it. */
public final class TouchCallback {

    public final Object owner;

    public TouchCallback(Object owner) {
        this.owner = owner;
    }
}

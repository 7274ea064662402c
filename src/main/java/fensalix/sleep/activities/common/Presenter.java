package fensalix.sleep.activities.common;

/**
 * Base of a screen's presenter; release() frees what it holds when the screen goes away.
 */
public abstract class Presenter {
    public abstract void release();
}

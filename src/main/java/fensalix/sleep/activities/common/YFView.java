package fensalix.sleep.activities.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The base of every screen: the root view of an activity_* layout, pushed by YFContainer, which
 * gives it the host Activity. getYFContext() is that Activity, or the view's own context before
 * it is set or after the screen is detached.
 */
public class YFView extends YFFrameLayout {

    public YFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by YFContainer when the screen leaves the stack: drops the host Activity. */
    public void destroy() {
        setRootActivity(null);
    }
}

/*
 * Frame layout that can hold an activity reference and hands it out in place of its own context.
 * It drops the reference when it is detached from its window.
 */
package fensalix.sleep.activities.common;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YFFrameLayout extends FrameLayout {
	private Activity rootActivity;

	public YFFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRootActivity(Activity activity) {
		this.rootActivity = activity;
	}

	// Prefers the attached activity over the view's own context
	public Context getYFContext() {
		// Before setRootActivity is called, and again after detachment, callers get the view's own
		// context.
		return rootActivity != null ? rootActivity : getContext();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the reference here stops the view from keeping the activity once it has left
		// the window.
		this.rootActivity = null;
	}

}

/*
 * A stack of full-screen views kept in a LinkedHashMap in insertion order and keyed by each view's
 * toString, with the last entry as the top. pushView inflates and adds a view, then after a
 * transition delay either replaces or hides the old top. popView removes the top, swaps the top
 * two for the town list, or reports per top view type whether back was handled.
 * computeTransitionDelay starts exit work on the outgoing view and returns 500 ms for the
 * edit-city and town-list pair, 0 otherwise. Activity results are forwarded to the top view.
 */
package fensalix.sleep.activities.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.city.EditCityView;
import fensalix.sleep.activities.city.TownListView;
import fensalix.sleep.activities.main.MainState;
import fensalix.sleep.activities.main.MainView;
import fensalix.sleep.activities.result.ResultView;
import fensalix.sleep.activities.result.ShakeView;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.data.PhotoRepository;
import fensalix.sleep.models.Photo;
import fensalix.sleep.tools.dialog.LoadingDialog;
import fensalix.sleep.tools.theme.ThemeManager;

public class YFContainer extends FrameLayout {
    private Activity rootActivity;

    private LayoutInflater inflater;
    /**
     * Insertion order defines the stack; removing and re-putting a key moves it to the end, which
     * swapViews uses to reorder.
     */
    private Map<String, View> views;

    private LoadingDialog loadingDialog;

    public YFContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.views = new LinkedHashMap<>();

        loadingDialog = new LoadingDialog.Builder(context)
                .setSize(100)
                .setColor(Color.WHITE)
                .build();
    }

    public void setRootActivity(Activity rootActivity) {
        this.rootActivity = rootActivity;
    }

    /**
     * The new view enters the map only when the delayed runnable runs, so until then getLastEntry
     * still returns the old top. fromRight true removes and destroys the old top; false only hides
     * it.
     */
    public void pushView(int layoutResId, boolean fromRight, boolean shouldTransit) {
        final Map.Entry<String, View> lastEntry = getLastEntry();
        final View newView = inflater.inflate(layoutResId, null);

        if (newView instanceof YFView) {
            // Without a root activity the context is cast to Activity, so it must be one.
            if (rootActivity != null) {
                ((YFView) newView).setRootActivity(rootActivity);
            } else {
                ((YFView) newView).setRootActivity((Activity) getContext());
            }
        }

        // The new view stays transparent during the delay, so only the outgoing view's exit work
        // is seen; the delay is computed before addView.
        newView.setAlpha(0f);

        int delay = shouldTransit ? computeTransitionDelay(lastEntry == null ? null : lastEntry.getValue(), newView) : 0;

        addView(newView);

        // new Handler() binds to the calling thread's Looper, so pushView must run on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                newView.setAlpha(1f);
                if (fromRight) {
                    removeTopView();
                } else if (lastEntry != null) {
                    lastEntry.getValue().setVisibility(GONE);
                }

                // View's toString includes its identity hash, so distinct views normally get
                // distinct keys.
                views.put(newView.toString(), newView);
            }
        }, delay);
    }

    public boolean popView() {
        if (views.size() > 1) {
            Map.Entry<String, View> lastEntry = getLastEntry();
            final Map.Entry<String, View> nextEntry = getEntryFromTop(1);

            // Leaving the city editor drops the theme entries tagged for both city views and
            // evicts every photo and its flipped variant from Fresco's cache, then returns false
            // with the stack unchanged, so back is left to the caller.
            if (lastEntry != null && lastEntry.getValue() instanceof EditCityView) {
                //清除圖片
                ThemeManager.removeByTag(TownListView.class.getSimpleName());
                ThemeManager.removeByTag(EditCityView.class.getSimpleName());
                List<Photo> photos = new ArrayList<Photo>(PhotoRepository.getPhotos());
                for (Photo photo : photos) {
                    Uri uri = Uri.parse(photo.getUrl());
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
                    // Example: a path "/img/a.jpg" splits into "/img/a" and "jpg", giving
                    // "/img/a_flipped.jpg" with the same scheme, authority and query; only the
                    // first two pieces are used.
                    String[] tags = uri.getPath().split("\\.");
                    if (tags.length > 1) {
                        String thumbPath = tags[0] + "_flipped." + tags[1];
                        Uri flippedUri = Uri.parse(uri.getScheme() + "://" + uri.getAuthority() + (thumbPath) + (uri.getQuery() != null ? "?" + uri.getQuery() : ""));
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(flippedUri);
                    }
                }


                return false;
            }

            // With a town list on top, the top two views swap places and both stay in the stack.
            if (lastEntry != null && lastEntry.getValue() instanceof TownListView) {
                swapViews(0, 1);
                return true;
            }

            int delay = computeTransitionDelay(lastEntry == null ? null : lastEntry.getValue(), nextEntry == null ? null : nextEntry.getValue());

            // After the delay the top is removed, and the view below is made visible again because
            // pushView hid it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeTopView();
                    Map.Entry<String, View> last = getLastEntry();
                    if (last != null) {
                        last.getValue().setVisibility(VISIBLE);
                    }
                }
            }, delay);

            return true;
        } else {
            // With at most one view, the return value reports whether back was handled: MainView
            // only while sleeping, ShakeView and TownListView always, ResultView after replacing
            // itself with the main layout, anything else or an empty stack false.
            Map.Entry<String, View> lastEntry = getLastEntry();
            if (lastEntry != null && lastEntry.getValue() instanceof MainView) {
                MainView mainView = (MainView) lastEntry.getValue();

                return mainView.getNowStates() == MainState.Sleeping;
            } else if (lastEntry != null && lastEntry.getValue() instanceof ShakeView) {
                return true;
            } else if (lastEntry != null && lastEntry.getValue() instanceof ResultView) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromResult", true);

                SleepApp.setLaunchBundle(bundle);

                // fromRight true removes the ResultView once the main view is in place; with no
                // transition the delay is 0, but the swap is still posted.
                pushView(R.layout.activity_main, true, false);

                return true;
            } else if (lastEntry != null && lastEntry.getValue() instanceof TownListView) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Positions count from the top (0 is the top). The second entry is re-put last and becomes the
     * top: with stack [A, B], swapViews(0, 1) gives [B, A]. Visibility follows after a delay.
     */
    public void swapViews(int pos1, int pos2) {
        final Map.Entry<String, View> first = getEntryFromTop(pos1);
        final Map.Entry<String, View> second = getEntryFromTop(pos2);

        if (first != null && second != null) {
            views.remove(first.getKey());
            views.remove(second.getKey());

            views.put(first.getKey(), first.getValue());
            views.put(second.getKey(), second.getValue());

            // From town list to editor, the loading dialog stays up until the editor's reload
            // callback fires; only then is the delay computed, starting the town list's exit
            // animation, and the views swapped.
            if (first.getValue() instanceof TownListView && second.getValue() instanceof EditCityView) {
                loadingDialog.show();

                ((EditCityView) second.getValue()).prepare();
                ((EditCityView) second.getValue()).reload(true, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        loadingDialog.dismiss();
                        int delay = computeTransitionDelay(first.getValue(), second.getValue());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                second.getValue().setVisibility(VISIBLE);
                                first.getValue().setVisibility(GONE);
                            }
                        }, delay);
                    }
                });
            } else if (first.getValue() instanceof EditCityView && second.getValue() instanceof TownListView) {
                // From editor to town list, the list is prepared before the delay, which also
                // hides the editor's controls, and onEntered runs after it is shown.
                final TownListView townList = (TownListView) second.getValue();

                townList.prepareEnter();
                int delay = computeTransitionDelay(first.getValue(), second.getValue());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        first.getValue().setVisibility(GONE);
                        second.getValue().setVisibility(VISIBLE);

                        townList.onEntered();
                    }
                }, delay);
            } else {

                int delay = computeTransitionDelay(first.getValue(), second.getValue());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        first.getValue().setVisibility(GONE);
                        second.getValue().setVisibility(VISIBLE);
                    }
                }, delay);
            }
        }
    }

    /**
     * Only the top view receives the result, and only if it implements ActivityResultHandler.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Map.Entry<String, View> lastEntry = getLastEntry();

        if (lastEntry != null && lastEntry.getValue() instanceof ActivityResultHandler) {
            ((ActivityResultHandler) lastEntry.getValue()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Also starts the outgoing view's exit work, so it must be called right before the delay is
     * scheduled for the animation to play during it.
     */
    private int computeTransitionDelay(View lastView, View nextView) {
        if (lastView instanceof EditCityView && nextView instanceof TownListView) {
            ((EditCityView) lastView).getEditControlView().hideControls();
            return 500;
        } else if (lastView instanceof TownListView && nextView instanceof EditCityView) {
            ((TownListView) lastView).playExitAnimation();

            return 500;
        } else {
            return 0;
        }
    }

    /**
     * Returns null when there are fewer than position + 1 entries; with 2 entries, position 1 maps
     * to list index 0.
     */
    private Map.Entry<String, View> getEntryFromTop(int position) {
        List<Map.Entry<String, View>> entryList = new ArrayList<>(views.entrySet());

        if (entryList.size() < position + 1) return null;

        return entryList.get(entryList.size() - 1 - position);
    }

    private Map.Entry<String, View> getLastEntry() {
        List<Map.Entry<String, View>> keyList = new ArrayList<>(views.entrySet());

        if (keyList.size() <= 0) {
            return null;
        }

        return keyList.get(keyList.size() - 1);
    }

    /**
     * Removes the last entry from the map, destroys it if it is a YFView, then detaches it from
     * its parent.
     */
    private void removeTopView() {
        List<String> keyList = new ArrayList<>(views.keySet());
        if (keyList.size() > 0) {
            View view = views.remove(keyList.get(keyList.size() - 1));

            if (view instanceof YFView) {
                YFView yfView = (YFView)view;
                yfView.destroy();
            }

            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }
}

/*
 * Callback that NestedScrollViewNoFling invokes when scrolling comes to rest.
 */
package fensalix.sleep.tools;

public interface OnEndScrollListener {
    void onScrollEnd();
}

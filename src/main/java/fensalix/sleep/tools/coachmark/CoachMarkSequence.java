package fensalix.sleep.tools.coachmark;

import rx.functions.Action1;

/**
 * Shows coach marks one after another; each tap moves to the next, and onFinished runs after
 * the last.
 */
public class CoachMarkSequence {
    private final Action1<Void> onFinished;
    private final CoachMark[] marks;

    public CoachMarkSequence(Action1<Void> onFinished, CoachMark... marks) {
        this.onFinished = onFinished;
        this.marks = marks;
    }

    public void start() {
        showFrom(0);
    }

    private void showFrom(final int index) {
        if (index >= marks.length) {
            onFinished.call(null);
            return;
        }
        marks[index].show(new Runnable() {
            @Override
            public void run() {
                showFrom(index + 1);
            }
        });
    }
}

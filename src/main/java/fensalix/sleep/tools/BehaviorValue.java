package fensalix.sleep.tools;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * A value that tells its subscribers of every change (RxJava 1). A new subscriber gets the current
 * value at once: every caller sets it before it subscribes and relies on that, whatever flag it
 * passes to create. get/set and getValue/setValue are one pair under two names.
 */
public class BehaviorValue<T> {

    private T value;
    private final BehaviorSubject<T> subject;

    private BehaviorValue(T value) {
        this.value = value;
        this.subject = BehaviorSubject.create(value);
    }

    public static <T> BehaviorValue<T> create(T value, boolean flag) {
        return new BehaviorValue<>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Stored before emitting, so subscribers that call get() see the new value.
        this.value = value;
        subject.onNext(value);
    }

    public T getValue() {
        return get();
    }

    public void setValue(T value) {
        set(value);
    }

    public Subscription subscribe(Action1<? super T> onNext) {
        return subject.subscribe(onNext);
    }
}

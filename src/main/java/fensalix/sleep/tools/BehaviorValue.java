package fensalix.sleep.tools;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * A value that tells its subscribers of every change (RxJava 1). Sticky: a new subscriber gets
 * the current value at once; otherwise only later changes. get/set and getValue/setValue are
 * one pair under two names.
 */
public class BehaviorValue<T> {

    private T value;
    private final Subject<T, T> subject;

    private BehaviorValue(T value, boolean sticky) {
        this.value = value;
        this.subject = sticky ? BehaviorSubject.create(value) : PublishSubject.<T>create();
    }

    public static <T> BehaviorValue<T> create(T value, boolean sticky) {
        return new BehaviorValue<>(value, sticky);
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

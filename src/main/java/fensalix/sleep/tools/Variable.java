package fensalix.sleep.tools;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

public class Variable<T> {

    private T value;
    private FlowableProcessor<T> processor;
    private Scheduler scheduler = AndroidSchedulers.mainThread();

    private Variable(T value, boolean sticky) {
        this.value = value;
        // Sticky starts with the value and replays the latest to new subscribers. Non-sticky
        // subscribers only see later setValue calls.
        this.processor = sticky ? BehaviorProcessor.createDefault(value) : PublishProcessor.create();
    }

    public void setValue(T value) {
        // The value is stored before emitting, so subscribers calling getValue see the new value.
        this.value = value;
        this.processor.onNext(value);
    }

    public static <T> Variable<T> of(T value, boolean sticky) {
        return new Variable<>(value, sticky);
    }

    public static <T> Variable<T> create(T value, boolean sticky) {
        return of(value, sticky);
    }

    public T getValue() {
        return value;
    }

    public Variable<T> observeOn(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return processor.onBackpressureLatest().observeOn(scheduler).subscribe(onNext);
    }

    /** The older screens' form (RxJava 1): the same subscription, ended through the Subscription. */
    public rx.Subscription subscribe(final rx.functions.Action1<? super T> onNext) {
        final Disposable disposable = subscribe((Consumer<T>) onNext::call);
        return rx.subscriptions.Subscriptions.create(disposable::dispose);
    }
}

/*
 * Holds a value and broadcasts each new value through an RxJava processor. A sticky Variable uses
 * a BehaviorProcessor, which gives new subscribers the latest value, starting with the initial
 * one; otherwise a PublishProcessor delivers only later changes. subscribe keeps only the newest
 * value under backpressure and delivers on the scheduler set by observeOn, the main thread by
 * default; observeOn affects only subscriptions made after it.
 */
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
        this.processor = sticky ? BehaviorProcessor.createDefault(value) : PublishProcessor.create();
    }

    public void setValue(T value) {
        this.value = value;
        // value is updated before emitting, so getValue inside a subscriber already returns the
        // new value.
        this.processor.onNext(value);
    }

    public static <T> Variable<T> of(T value, boolean sticky) {
        return new Variable<>(value, sticky);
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
}

package fensalix.sleep.tools;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

/**
 * The app's SingleObserver: it disposes itself once the request has answered (subclasses that
 * override onSuccess / onError call super); it can also be disposed to drop a request whose
 * screen is gone.
 */
public abstract class YFAutoDisposeSingleObserver<T> extends DisposableSingleObserver<T> {
    @Override
    public void onSuccess(T t) {
        dispose();
    }

    @Override
    public void onError(Throwable e) {
        dispose();
    }
}

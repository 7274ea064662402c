package fensalix.sleep.tools;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

/**
 * The app's SingleObserver: subclasses give onSuccess and onError; it can be disposed to drop a
 * request whose screen is gone.
 */
public abstract class YFAutoDisposeSingleObserver<T> extends DisposableSingleObserver<T> {
}

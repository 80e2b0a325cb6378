package app.install.core.callback;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscribes to a request's Flowable: each item goes to onSuccess, a failure's message to onError.
 */
public abstract class BaseCallback<T> extends DisposableSubscriber<T> {

    public BaseCallback(ApiCallback apiCallback) {
    }

    public abstract void onSuccess(T t);

    public abstract void onError(String errorMsg);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
    }
}

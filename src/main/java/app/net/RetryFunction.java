/*
 * Maps each error from a retried stream to Flowable.error of that same error. Every branch,
 * NetworkException and ErrorCodeException included, ends the stream without retrying, and the
 * constructor argument is not kept.
 */
package app.net;

import app.net.error.ErrorCodeException;
import app.net.error.NetworkException;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class RetryFunction implements Function<Throwable, Publisher<?>> {

    public RetryFunction(RetryHandler retryHandler) {
    }

    @Override
    public Publisher<?> apply(@NonNull Throwable t) {
        if (t instanceof NetworkException) {
            return Flowable.error(t);
        } else if (t instanceof ErrorCodeException) {
        }
        // 默认不进行任何重试
        return Flowable.error(t);
    }
}

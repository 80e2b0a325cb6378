/*
 * Has the shape Flowable.retryWhen expects: each upstream error is flat-mapped through
 * RetryFunction, whose error result ends the stream.
 */
package app.net;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class RetryHandler implements Function<Flowable<Throwable>, Publisher<?>> {

    @Override
    public Publisher<?> apply(@NonNull Flowable<Throwable> flowable) {
        return flowable.flatMap(new RetryFunction(this));
    }
}

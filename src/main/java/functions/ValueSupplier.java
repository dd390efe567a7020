package functions;

import rx.functions.Func0;

/**
 * A factory called when the stream is subscribed, given to Observable.defer.
 */
public interface ValueSupplier<R> extends Func0<R> {
}

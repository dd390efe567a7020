package functions;

import rx.functions.Func2;

/**
 * The combiner of two sources (arguments a and b, result r) given to Observable.zip.
 */
public interface ThreeArgFunction<A, B, R> extends Func2<A, B, R> {
}

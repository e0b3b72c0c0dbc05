/*
 * A two-argument function whose apply may throw a checked exception of type E.
 */
package br.com.ralronex.tributos.util;

@FunctionalInterface
public interface ThrowableBiFunction<T, U, R, E extends Throwable> {
    R apply(T t, U u) throws E;
}

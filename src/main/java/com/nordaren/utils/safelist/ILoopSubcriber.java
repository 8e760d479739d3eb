/*
 * A callback whose loop method takes one T and returns a boolean.
 */
package com.nordaren.utils.safelist;

public interface ILoopSubcriber<T> {
         boolean loop(T t);
}

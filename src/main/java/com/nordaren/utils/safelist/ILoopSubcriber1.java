/*
 * A loop callback that takes a T together with a second value of type K.
 */
package com.nordaren.utils.safelist;

public interface ILoopSubcriber1<T, K> {
         boolean loop(T t, K k);
}

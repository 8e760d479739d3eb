/*
 * A boolean judgement callback that takes a T plus a second argument of type K.
 */
package com.nordaren.utils.safelist;

public interface IFindSubcriber1<T,K>{
    boolean eqJudge(T t, K k);
}

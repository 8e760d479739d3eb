/*
 * A callback that takes one T and returns a boolean verdict from eqJudge.
 */
package com.nordaren.utils.safelist;

public interface IFindSubcriber<T>{
    boolean eqJudge(T t);
}

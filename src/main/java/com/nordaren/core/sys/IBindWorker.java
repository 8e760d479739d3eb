/*
 * Steps each binding method follows: begin, pause, continue, then exit sending and searching.
 */
package com.nordaren.core.sys;

public interface IBindWorker {
    boolean beginWork();

    boolean pauseWork();


    boolean continueWork();

    boolean exitSendWork();

    boolean exitSearchWork();
}

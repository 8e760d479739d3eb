/*
 * Declares one method, isRefUseful, which takes no arguments and returns a boolean for
 * implementers to answer.
 */
package com.nordaren.utils.handler;

public interface BaseHandlerRef{
         boolean isRefUseful();
}

/*
 * A checked exception that carries only a message, passed to Exception.
 */
package com.nordaren.core.exception;

public class NotInitException extends Exception {
    public NotInitException(String message) {
        super(message);
    }
}

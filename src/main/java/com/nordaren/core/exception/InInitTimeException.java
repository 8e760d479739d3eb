/*
 * A checked exception that carries only a message, passed to Exception.
 */
package com.nordaren.core.exception;

public class InInitTimeException extends Exception {
    public InInitTimeException(String message) {
        super(message);
    }
}

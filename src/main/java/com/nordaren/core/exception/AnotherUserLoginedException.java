/*
 * A checked exception that carries only a message, passed to Exception.
 */
package com.nordaren.core.exception;

public class AnotherUserLoginedException extends Exception {
    public AnotherUserLoginedException(String message) {
        super(message);
    }
}

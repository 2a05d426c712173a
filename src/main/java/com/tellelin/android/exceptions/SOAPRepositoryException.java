package com.tellelin.android.exceptions;

/**
 * Thrown when a SOAP call fails: transport, HTTP status, fault or unreadable answer.
 */
public class SOAPRepositoryException extends Exception {

    public SOAPRepositoryException(String message) {
        super(message);
    }

    /**
     * The cause is kept, so getCause and the stack trace show the original failure.
     */
    public SOAPRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

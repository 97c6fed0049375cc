/*
 * Checked exception for player failures, and each constructor passes its message and cause
 * unchanged to Exception. playStream throws it when no video source could be built.
 */
package com.quatano.common.android.media;

/**
 * Standard exception for all players
 */
public class PlayerException extends Exception {
    public PlayerException() {
        super();
    }

    public PlayerException(String message) {
        super(message);
    }

    public PlayerException(Throwable cause) {
        super(cause);
    }

    public PlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}

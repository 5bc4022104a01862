// A small replacement for the location SDK's error, written for this app.
package com.tallano.location;

public class WzException extends Exception {
    public WzException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}

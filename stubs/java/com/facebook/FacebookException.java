// Stand-in for the Facebook SDK (its service can't be reached here): a Facebook error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

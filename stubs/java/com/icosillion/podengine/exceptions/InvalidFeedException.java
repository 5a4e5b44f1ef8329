/*
 * Stand-in for podengine 2.x (com.icosillion.podengine.exceptions.InvalidFeedException): the feed
 * could not be read, or is not RSS.
 */
package com.icosillion.podengine.exceptions;

public class InvalidFeedException extends Exception {

    public InvalidFeedException(String message, Throwable cause) {
        super(message, cause);
    }
}

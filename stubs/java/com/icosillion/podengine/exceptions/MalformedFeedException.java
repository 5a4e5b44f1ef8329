/*
 * Stand-in for podengine 2.x (com.icosillion.podengine.exceptions.MalformedFeedException): the feed
 * is RSS but lacks an element that was asked for.
 */
package com.icosillion.podengine.exceptions;

public class MalformedFeedException extends Exception {

    public MalformedFeedException(String message) {
        super(message);
    }
}

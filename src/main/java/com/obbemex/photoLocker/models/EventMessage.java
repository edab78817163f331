package com.obbemex.photoLocker.models;

/**
 * A message posted on the BusStation bus; subscribers react to the event itself.
 */
public class EventMessage {
    private final String message;

    public EventMessage(String message) {
        this.message = message;
    }
}

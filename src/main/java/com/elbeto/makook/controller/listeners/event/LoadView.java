/*
 * Event with no fields or behavior; only its type carries meaning.
 */
package com.elbeto.makook.controller.listeners.event;

public class LoadView {

    public LoadView() {
    }
}

/*
 * Fans out events: notifyListeners hands the same code, value and message to every registered
 * listener, in list order.
 */
package com.cyrarix.elementdefense.game;

import java.util.ArrayList;

public class EventBroadcaster {
    ArrayList<EventCallback> listeners;

    public EventBroadcaster() {
        listeners = new ArrayList<EventCallback>(1);
    }

    public void notifyListeners(int code, int value, String message){
        for(EventCallback listener : listeners){
            listener.onEvent(code, value, message);
        }
    }
}

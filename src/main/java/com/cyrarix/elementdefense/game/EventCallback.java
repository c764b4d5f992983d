package com.cyrarix.elementdefense.game;

/**
 * Receives an event code, a value and a message text.
 */
public interface EventCallback {
    public void onEvent(int code, int value, String msg);
}

package com.cyrarix.elementdefense.game;

/**
 * Receives a target view id, an operation code and a message text.
 */
public interface EventCallback {
    public void onEvent(int targetView, int operation, String msg);
}

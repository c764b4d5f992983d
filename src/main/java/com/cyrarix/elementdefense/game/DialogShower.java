/*
 * Creates and shows a dialog from a prepared AlertDialog.Builder when run, so the showing can be
 * posted as a Runnable.
 */
package com.cyrarix.elementdefense.game;

import android.app.AlertDialog;

class DialogShower implements Runnable {
    private final AlertDialog.Builder builder;
    final GameStateThread game;

    DialogShower(GameStateThread game, AlertDialog.Builder builder) {
        this.game = game;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.create().show();
    }
}

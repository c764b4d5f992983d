/*
 * Runs UI work for the game threads on the handler's thread, choosing the action by msg.what and
 * the target view by msg.arg1. Code 0 only redraws, 1 and 2 show then redraw, 3 dismisses then
 * redraws, and 4 shows a Toast. Unknown codes do nothing. The game field must be set before any
 * message arrives.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyrarix.elementdefense.activity.GameActivity;

public class GameUiHandler extends Handler {
    GameStateThread game;
    GameThread gameThread;
    
    private static final String TAG = GameUiHandler.class.getName();
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // arg1 1 picks the tower view, 2 the wave preview and 3 the element select view.
        if (msg.what == 0) {
            if (msg.arg1 == 2) {
                game.wavePreviewView.invalidate();
            } else if (msg.arg1 == 3) {
                game.elementalSelectView.invalidate();
            } else if (msg.arg1 == 1) {
                game.towerView.invalidate();
            }
            
            return;
        }
        
        // Same as code 2 for arg1 2 and 3, but code 1 has no case for 4 or 5.
        if (msg.what == 1) {
            if (msg.arg1 == 2) {
                game.wavePreviewView.show();
                game.wavePreviewView.invalidate();
            } else if (msg.arg1 == 3) {
                game.elementalSelectView.show();
                game.elementalSelectView.invalidate();
            } 
            
            return;
        } 
        
        // Only this code reaches the xp screen (arg1 4) and the new game info view (arg1 5).
        if (msg.what == 2) {
            if (msg.arg1 == 2) {
                game.wavePreviewView.show();
                game.wavePreviewView.invalidate();
            } else if (msg.arg1 == 3) {
                game.elementalSelectView.show();
                game.elementalSelectView.invalidate();
            } else if (msg.arg1 == 4) {
                game.xpScreenView.show();
                game.xpScreenView.invalidate();
            } else if (msg.arg1 == 5) {
                game.newGameInfoView.show();
                game.newGameInfoView.invalidate();
            }
            
            return;
        }
        
        // Dismisses only the wave preview or the element select view.
        if (msg.what == 3) {
            if (msg.arg1 == 2) {
                game.wavePreviewView.dismiss();
                game.wavePreviewView.invalidate();
            } else if (msg.arg1 == 3) {
                game.elementalSelectView.dismiss();
                game.elementalSelectView.invalidate(); 
            } 
            
            return;
        }
        
        // msg.obj must be the String to show and arg1 the Toast duration; game.context must be a
        // GameActivity, or the cast throws.
        if (msg.what == 4) {
            Context context = ((GameActivity)game.context).getApplicationContext();
            Toast toast = Toast.makeText(context, (String)msg.obj, msg.arg1);
            toast.show();
        }
    }
}

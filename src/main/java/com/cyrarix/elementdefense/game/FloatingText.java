/*
 * Holds one piece of text with its draw position, its paint and an elapsed counter that starts at
 * zero.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Paint;

public class FloatingText {

    String text;
    Paint paint;
    float x;
    float y;
    int elapsed;
    
    public FloatingText(String text, float x, float y, Paint paint) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.elapsed = 0;
        this.paint = paint;
    }

}

/*
 * Holds a bitmap with a position and size fitted to the screen density. create multiplies x, y,
 * width and height by density/240, rounds them, and passes the bitmap through the loader's
 * scaleBitmap, which recycles the source when density is not 240.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Bitmap;

import com.cyrarix.elementdefense.data.MapOverlay;

public class ScaledSprite {

    Bitmap bitmap;
    float x,y, width, height;
    
    private ScaledSprite(Bitmap bitmap, float x, float y, float width, float height) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static ScaledSprite create(GameBitmapLoader loader, Bitmap bitmap, float x, float y, int density) {

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        if (density != 240) {
            
            // At density 160, t is about 0.667, so an x of 120 becomes 80.
            float t = density / 240f;

            x = t * x;
            y = t * y;
            height = t * height;
            width = t * width;
        }
        
        int x_int = Math.round(x);
        int y_int = Math.round(y);
        int width_int = Math.round(width);
        int height_int = Math.round(height);
        
        // Width and height were read before this call rescales and recycles the source.
        return new ScaledSprite(loader.scaleBitmap(bitmap), x_int, y_int, width_int, height_int);
    }

    public static ScaledSprite create(GameBitmapLoader loader, MapOverlay spriteDef, int density) {
        return ScaledSprite.create(loader, loader.loadDrawable(spriteDef.imageName, false), 
                spriteDef.x, spriteDef.y, density);
    }

}

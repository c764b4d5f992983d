/*
 * Precomputes, for every board row, the scaled size and draw offset of each tower sprite frame,
 * taking the source size from the bitmaps loaded for the last row. The four maps share one integer
 * key per row, type, facing and phase, so one key finds all four values.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Draw offsets from the tile's lane point and scaled sizes of the tower sprites, for every row,
 * keyed like the tower bitmaps by Tower.makeKey(row, type, facing, phase). A sprite is centred on
 * the lane point with a quarter of its height below it.
 */
public class TowerSprites {
    HashMap offsetX = new HashMap();
    HashMap offsetY = new HashMap();
    HashMap widths = new HashMap();
    HashMap heights = new HashMap();

    private final GameThread game;
    private final ScreenScaler scaler;

    /** Covers every tower type whose sprites are loaded; later types come through addType. */
    public TowerSprites(GameThread game) {
        this.game = game;
        // The scaler gets the game's last row and density.
        this.scaler = new ScreenScaler(game.lastRow, game.density);
        for (int type = 0; type < 15; type++) {
            // A type is covered only when its facing 0, phase 0 frame exists for the last row.
            if (game.towerBitmaps.containsKey(Tower.makeKey(game.lastRow, type, 0, 0))) {
                addType(type);
            }
        }
    }

    void addType(int type) {
        for (int facing = 0; facing < 8; facing++) {
            for (int phase = 0; phase < 4; phase++) {
                // All 32 frames of a covered type must be present. A missing one gives null here,
                // and getWidth then throws.
                Bitmap bitmap = (Bitmap) game.towerBitmaps.get(Tower.makeKey(game.lastRow, type, facing, phase));
                for (int row = 0; row <= game.lastRow; row++) {
                    int key = Tower.makeKey(row, type, facing, phase);
                    int width = scaler.heightOffset(bitmap.getWidth(), row);
                    int height = scaler.heightOffset(bitmap.getHeight(), row);
                    widths.put(key, width);
                    heights.put(key, height);
                    // For a scaled 40 by 60 sprite, offset x is -20 and offset y is -45, so 15 px
                    // hang below the lane point.
                    offsetX.put(key, -width / 2);
                    offsetY.put(key, -height * 3 / 4);
                }
            }
        }
    }
}

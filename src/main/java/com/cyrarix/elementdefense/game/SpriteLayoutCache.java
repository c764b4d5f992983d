/*
 * Caches the size and draw offset of each creep sprite, keyed by Creep.encodeId. buildLayouts
 * measures the bitmaps of the reference row maxRow, scales the offsets from CreepOffsets and then
 * derives entries for rows 0 to maxRow-1 from them. clear empties all four maps together.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SpriteLayoutCache {
    /**
     * Indexed by creep type and read by the Creep constructor; its 59 entries limit creep types to
     * 0 to 58.
     */
    public static final int[] SPRITE_FRAMES = new int[] {4, 4, 6, 6, 1, 1, 1, 1, 3, 3, 2, 2, 2, 4, 5, 5, 5, 5, 4, 3, 2, 6, 6, 6, 3, 2, 3, 3, 3, 2, 2, 2, 2, 2, 3, 5, 5, 4, 6, 4, 5, 2, 4, 4, 
        3, 5, 2, 4, 2, 5, 5, 2, 4, 2, 2, 4, 5, 5, 4};

    int density;
    int maxRow;
    GameThread gameThread;
    ScreenScaler scaler;

    /**
     * Raw maps: sizes are read back as Integer and offsets as Float, so other boxed types would
     * throw at the casts.
     */
    HashMap dxMap;
    HashMap dyMap;
    HashMap widthMap;
    HashMap heightMap;

    
    public SpriteLayoutCache(GameStateThread game) {
        this.maxRow = game.maxRow;
        this.density = game.getDensity();
        this.gameThread = game.session;
        this.scaler = new ScreenScaler(maxRow, density);
        this.dxMap = new HashMap();
        this.dyMap = new HashMap();
        this.widthMap = new HashMap();
        this.heightMap = new HashMap();
    }
    
    public void clear() {
        dxMap.clear();
        dyMap.clear();
        widthMap.clear();
        heightMap.clear();
    }

    /**
     * Needs every bitmap for row maxRow already in creepBitmaps: cost 0, 2, 4 and 6 with frames 0
     * to 3, plus ticking 3 and 4. A missing one throws at getWidth.
     */
    public void buildLayouts(int creepType) {
        for (int i = 0; i <= 6; i += 2) {
            // The offsets hold an x,y pair per frame, read at j*2 and j*2+1, so each array needs
            // at least 8 values.
            int[] offsets = CreepOffsets.getOffsets(creepType, i);

            for (int j = 0; j <= 3; j++) {
                // With maxRow 4, type 12, i 2 and frame 1 the key is 412201.
                int key = Creep.encodeId(maxRow, creepType, i, 0, j);
                Bitmap bm = (Bitmap)gameThread.creepBitmaps.get(key);
                
                widthMap.put(key, bm.getWidth());
                heightMap.put(key, bm.getHeight());
                
                dxMap.put(key, scaler.scale(offsets[j * 2]));
                dyMap.put(key, scaler.scale(offsets[j * 2 + 1]));
                
            }
            
        }
        // This array holds the pairs for state 3 (indices 0 and 1) and state 4 (indices 2 and 3).
        int[] offsets = CreepOffsets.getOffsets(creepType, -1);

        int key = Creep.encodeId(maxRow, creepType, 0, 3, 0);
        Bitmap bm = (Bitmap)gameThread.creepBitmaps.get(key);
        
        widthMap.put(key, bm.getWidth());
        heightMap.put(key, bm.getHeight());

        dxMap.put(key, scaler.scale(offsets[0]));
        dyMap.put(key, scaler.scale(offsets[1]));

        key = Creep.encodeId(maxRow, creepType, 0, 4, 0);
        bm = (Bitmap)gameThread.creepBitmaps.get(key);
        
        widthMap.put(key, bm.getWidth());
        heightMap.put(key, bm.getHeight());

        dxMap.put(key, scaler.scale(offsets[2]));
        dyMap.put(key, scaler.scale(offsets[3]));

        // derive the layouts of every other row from the reference row
        for (int i = 0; i < maxRow; i++) {
            // Row maxRow is the reference and is not recomputed; every derived entry reads the
            // reference entries written above, so those must come first.
            for (int j = 0; j <= 6; j += 2) {
                
                for (int k = 0; k <= 3; k++) {
                    int srcKey = Creep.encodeId(maxRow, creepType, j, 0, k);
                    int dstKey = Creep.encodeId(i, creepType, j, 0, k);
                    
                    // heightOffset maps the reference size to row i, and scaleWithOffset uses the
                    // reference offset together with the reference size of the same axis.
                    widthMap.put(dstKey, scaler.heightOffset(
                            ((Integer)widthMap.get(srcKey)).intValue(), i));
                    heightMap.put(dstKey, scaler.heightOffset(
                            ((Integer)heightMap.get(srcKey)).intValue(), i));
                    
                    dxMap.put(dstKey, scaler.scaleWithOffset(((Float)dxMap.get(srcKey)).floatValue(),
                            ((Integer)widthMap.get(srcKey)).intValue(), i));
                    dyMap.put(dstKey, scaler.scaleWithOffset(((Float)dyMap.get(srcKey)).floatValue(),
                            ((Integer)heightMap.get(srcKey)).intValue(), i));
                }
            }
            
            // The two state images get the same derivation as the frames.
            int srcKey = Creep.encodeId(maxRow, creepType, 0, 3, 0);
            int dstKey =  Creep.encodeId(i, creepType, 0, 3, 0);
            widthMap.put(dstKey, scaler.heightOffset(
                    (Integer)widthMap.get(srcKey), i));
            heightMap.put(dstKey, scaler.heightOffset(
                    (Integer)heightMap.get(srcKey), i));
            
            dxMap.put(dstKey, scaler.scaleWithOffset(((Float)dxMap.get(srcKey)).floatValue(),
                    ((Integer)widthMap.get(srcKey)).intValue(), i));
            dyMap.put(dstKey, scaler.scaleWithOffset(((Float)dyMap.get(srcKey)).floatValue(),
                    ((Integer)heightMap.get(srcKey)).intValue(), i));

            srcKey = Creep.encodeId(maxRow, creepType, 0, 4, 0);
            dstKey =  Creep.encodeId(i, creepType, 0, 4, 0);
            widthMap.put(dstKey, scaler.heightOffset(
                    (Integer)widthMap.get(srcKey), i));
            heightMap.put(dstKey, scaler.heightOffset(
                    (Integer)heightMap.get(srcKey), i));
            
            dxMap.put(dstKey, scaler.scaleWithOffset(((Float)dxMap.get(srcKey)).floatValue(),
                    ((Integer)widthMap.get(srcKey)).intValue(), i));
            dyMap.put(dstKey, scaler.scaleWithOffset(((Float)dyMap.get(srcKey)).floatValue(),
                    ((Integer)heightMap.get(srcKey)).intValue(), i));
        }
        
    }
}

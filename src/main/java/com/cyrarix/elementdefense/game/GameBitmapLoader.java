/*
 * Decodes drawable resources into bitmaps, rescales them from a 240 base density to the device
 * density and stores them in maps and fields on GameThread. loadAll loads the board for the
 * current map, the shared icons, tower types 10 to 14 and each tower type whose defeated flag is
 * set. Creep sprites load one type at a time through loadCreepSprites, which ends by building that
 * type's layouts in the sprite cache. Every sprite key uses the lastRow value copied from the game
 * when the loader is built. The recycle methods free bitmaps held in the game's fields.
 */
package com.cyrarix.elementdefense.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.util.Log;

import com.cyrarix.elementdefense.data.ElementCatalog;
import com.cyrarix.elementdefense.data.MapOverlay;
import com.cyrarix.elementdefense.debug.MemoryLogger;
import com.cyrarix.elementdefense.lite.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GameBitmapLoader {

        GameThread game;
        Resources resources;
        
        int screenHeight;
        int screenWidth;
        
        String packageName;
        
        /**
         * defaultOptions is the RGB_565 object itself, so every decode without explicit options
         * has no alpha channel; only names that match isAttackSprite are decoded as ARGB_8888.
         */
        Options argbOptions;
        Options rgb565Options;
        Options defaultOptions;
        
        long loadedBytes = 0;

        int density;
        int unit;

        Matrix flipMatrix;
        /**
         * Row part of every creep and tower key built here; it is read from the game once, in the
         * constructor.
         */
        int lastRow;
        
        private static final String logTag = GameBitmapLoader.class.getName();

        
        public GameBitmapLoader(GameThread game) {
                this.game = game;
                
                // These values are copied once, so later changes on the game object are not seen
                // by this loader.
                this.density = game.density;
                this.unit = game.unit;
                this.screenWidth = game.viewWidth;
                this.screenHeight = game.viewHeight;
                this.resources = game.resources;
                this.lastRow = game.lastRow;
                this.packageName = game.packageName;

                flipMatrix = new Matrix();
                flipMatrix.preScale(-1.0f, 1.0f);
                
                initOptions();

        }
        
        // some creep types reuse an already loaded frame instead of their own image
        private Bitmap getFrameBitmap(int type, int cost, int frame) {

                // Types 4 to 7 take, for frames 1 to 3, the frame 0 bitmap of the same cost: with
                // lastRow 4, type 6, cost 2 reads key 406200. Types 29 to 33 with cost above 0
                // take the cost 0 bitmap of the same frame. Both rely on loadCreepSprites running
                // frames inside costs from 0 upward, so the source entry is stored first. A null
                // result makes the caller load the file instead.
                if ((type == 6 || type == 7 || type == 4 || type == 5) && (frame > 0)) {
                        return (Bitmap) game.creepBitmaps.get(Creep.encodeId(lastRow, type, cost, 0, 0));
                } else if (type >= 29 && type <= 33 && cost > 0) {
                        return (Bitmap) game.creepBitmaps.get(Creep.encodeId(lastRow, type, 0, 0, frame));
                }

                return null;
        }

        private Bitmap decodeResource(Resources resources, int val) {
            return decodeResource(resources, val, defaultOptions);
        }
        
        private Bitmap decodeResource(Resources resources, int val, Options opts) {
                Bitmap result;
        // Both branches decode the same way. The second also logs the config, the byte size and
        // the resource name once MemoryLogger.bitmapLogFlag is nonzero.
        if (MemoryLogger.bitmapLogFlag == 0) {
                result = BitmapFactory.decodeResource(resources, val, opts);
        } else {
                result = BitmapFactory.decodeResource(resources, val, opts);
                Config cfg = (result.getConfig());
                String cfgStr=(null==cfg)?"null":cfg.toString();
                Log.d(logTag, cfgStr+" ("+getBitmapBytes(result)+" [B]) - "+resources.getResourceName(val));
        }

            return result;
        }
        
        private Bitmap scaleBitmap(Bitmap result, boolean recycle) {
                // Sizes are multiplied by density/240 in integer math, which truncates: 100 by 50
                // at density 160 becomes 66 by 33. At density 240 the same object is returned
                // untouched.
                if (density != 240) {
                        int w = result.getWidth();
                        int h = result.getHeight();
                        
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, w * density / 240, h * density / 240, false);
                        // With recycle set, the passed bitmap is recycled, so callers must not use
                        // it afterwards.
                        if (recycle) {
                                result.recycle();
                        }
                        result = scaledBitmap;
                }

                return result;
        }

        private long getBitmapBytes(Bitmap bitmap) {
            // Row bytes times height gives the size of the pixel buffer; a 100 pixel row in
            // ARGB_8888 takes at least 400 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        
        /**
         * This public form always recycles its input.
         */
        public Bitmap scaleBitmap(Bitmap result) {
            return scaleBitmap(result, true);
        }
        
        public Bitmap loadDrawable(String name) {
                return loadDrawable(name, true);
        }

        public Bitmap loadDrawable(String name, boolean rescale) {

                Bitmap result = null;
                
                // getIdentifier returns 0 when the package has no drawable of that name; that case
                // throws instead of returning a null bitmap.
                int id = resources.getIdentifier(name, "drawable", packageName);

                if (id == 0) {
                        throw new RuntimeException("Resource " + name + " was not found");
                }
                
                // Names matching an attack-sprite prefix decode as ARGB_8888, others as RGB_565;
                // with rescale the result is then fitted to the density.
                if (rescale) {
                        result = scaleBitmap(decodeResource(resources, id, 
                                        (isAttackSprite(name) ? argbOptions : defaultOptions)));
                } else {
                        result = decodeResource(resources, id,
                                         (isAttackSprite(name) ? argbOptions : defaultOptions));
                }

                return result;
        }

        protected void loadAll() {

                loadedBytes = 0;

                // The map id passed on is gameState.lives, as loadCurrentMap reads it.
                loadCurrentMap();
                
                loadCommonGraphics();

                /*
                 * tower levels
                 */
                loadTowerSprites(10);
                loadTowerSprites(12);
                loadTowerSprites(14);
                loadTowerSprites(11);
                loadTowerSprites(13);


                // Each index i whose flag is set loads as tower type i, after the five fixed
                // types.
                boolean[] unlockedElements = game.gameState.defeated;
                for (int i = 0; i < unlockedElements.length; i++) {
                    if (unlockedElements[i]) {
                        loadTowerSprites(i);
                    }
                }
        }

        
        protected void loadTowerSprites (int towerType) {
                // The map is created on first use and kept, so tower types add up across calls.
                if (game.towerBitmaps == null) {
                        game.towerBitmaps = new HashMap<Integer, Bitmap>();
                }
                
                // Eight values of i and four of i2 give 32 bitmaps named tower_<type>_<i><i2>;
                // type 12 with i 3 and i2 1 loads tower_12_31.
                for (int i = 0; i < 8; i++) {
                        int i2 = 0;
                        for (; i2 <= 3; i2++) {
                                int key = Tower.makeKey(lastRow, towerType, i, i2);
                                
                                String imageId = "" + i + i2;    
                                Bitmap bitmap = loadDrawable("tower_" + towerType + "_" + imageId);
                                game.towerBitmaps.put(key, bitmap);
                        }
                }
                
                // Type 2 gets its attack frames in loadCommonGraphics instead.
                if (towerType != 2) {
                        loadAttackSprites(towerType);
                }
                // With no towerSprites object the bitmaps are still stored, but no type is
                // registered.
                if (game.towerSprites != null) {
                        game.towerSprites.addType(towerType);
                }

        MemoryLogger.logMemory(); 
        }

        protected void loadCreepSprites(int creepType, boolean reset, boolean writeLog) {

                if (game.creepBitmaps == null) {
                        game.creepBitmaps = new HashMap<Integer, Bitmap>();
                }
                // A reset recycles all creep bitmaps and clears the layout cache, so every creep
                // type loaded before must be loaded again.
                if (reset) {
                        game.recycleBitmaps(game.creepBitmaps);
                        game.creepBitmaps.clear();
                        game.game.spriteCache.clear();
                }

                // Costs 0, 2, 4 and 6 with frames 0 to 3 give 16 entries; file names are
                // creep_<mapped type>_<cost>0<frame>, so type 3, cost 4, frame 2 loads
                // creep_2_402.
                for (int cost = 0; cost < 8; cost += 2) {
                        
                        for (int frame = 0; frame < 4; frame++) {

                                int key = Creep.encodeId(lastRow, creepType, cost, 0, frame);
                                
                                Bitmap bitmap = getFrameBitmap(creepType, cost, frame);
                                if (bitmap != null) {
                                        game.creepBitmaps.put(key, bitmap);
                                } else {

                                        String filename = "creep_" + mapCreepType(creepType) + "_" + cost + "0" + frame;
                                        game.creepBitmaps.put(key, loadDrawable(filename)); 
                                }
                        } 
                }
                
                // Two more images, for states 3 and 4 at cost 0 and frame 0, bring the type to 18
                // entries; buildLayouts runs only after all of them are stored.
                String filename = "creep_" + mapCreepType(creepType) + "_030";
                int key = Creep.encodeId(lastRow, creepType, 0, 3, 0);
                game.creepBitmaps.put(key, loadDrawable(filename));
                
                filename = "creep_" + mapCreepType(creepType) + "_040";
                key = Creep.encodeId(lastRow, creepType, 0, 4, 0);
                game.creepBitmaps.put(key, loadDrawable(filename));
                game.game.spriteCache.buildLayouts(creepType);

                if (writeLog) {
                        MemoryLogger.logMemory();

                        // advanceReady is set only on calls with writeLog.
                        game.game.advanceReady = true;
                        
                }

        }
        
        /**
         * Old icons are recycled before they are replaced. Previews are decoded without density
         * scaling, then, when iconSize is not 200, copied to an iconSize square and the unscaled
         * bitmaps recycled.
         */
        public void loadWavePreview(WavePreviewView v) {
                if (v.icon != null) {
                        v.icon.recycle();
                }
                if (v.nextIcon != null) {
                        v.nextIcon.recycle();
                }

                v.icon = loadPreview(v.creepType);
                v.nextIcon = loadPreview(v.nextType);
                
                if (v.iconSize != 200) {
                        Bitmap tmpv = Bitmap.createScaledBitmap(v.icon, v.iconSize, v.iconSize, false);
                        v.icon.recycle();
                        v.icon = tmpv;
                        tmpv = Bitmap.createScaledBitmap(v.nextIcon, v.iconSize, v.iconSize, false);
                        v.nextIcon.recycle();
                        v.nextIcon = tmpv;
                }
                
        }


        protected void loadCommonGraphics () {
                
                // Icons decoded by resource id use RGB_565 and are rescaled; waveIcon goes through
                // loadDrawable by name with the same result.
                game.cashIcon = scaleBitmap(decodeResource(resources, R.drawable.commons_gold_small));
                game.livesIcon = scaleBitmap(decodeResource(resources, R.drawable.commons_lifes));
                game.waveIcon = loadDrawable("commons_xp");
                
                game.controlBitmap = scaleBitmap(decodeResource(resources, R.drawable.commons_fast_forward));
                game.controlActiveBitmap = scaleBitmap(decodeResource(resources, R.drawable.commons_normal_tick_mode));

                game.elementButton0 = scaleBitmap(decodeResource(resources, R.drawable.icon_towermenu_melee));
                game.elementButton1 = scaleBitmap(decodeResource(resources, R.drawable.icon_towermenu_range));
                game.elementButton2 = scaleBitmap(decodeResource(resources, R.drawable.icon_towermenu_wizard));
                game.specialButton = scaleBitmap(decodeResource(resources, R.drawable.icon_towermenu_dragon));
                
                // Type 2 attack frames load here because loadTowerSprites skips them.
                loadAttackSprites(2);
                game.breathBitmap = scaleBitmap(decodeResource(resources, R.drawable.attack_dragon_breath));

                game.arrowLeft = scaleBitmap(decodeResource(resources, R.drawable.commons_arrow_left));
                game.arrowRight = scaleBitmap(decodeResource(resources, R.drawable.commons_arrow_right));
                game.arrowUp = scaleBitmap(decodeResource(resources, R.drawable.commons_arrow_up));

                // Sizes are read after rescaling, so they match the drawn arrows; recycleArrows
                // frees the bitmaps but leaves these numbers.
                game.arrowLeftWidth = game.arrowLeft.getWidth();
                game.arrowLeftHeight = game.arrowLeft.getHeight(); 
                
                game.arrowRightWidth = game.arrowRight.getWidth();
                game.arrowRightHeight = game.arrowRight.getHeight();

                game.arrowUpWidth = game.arrowUp.getWidth();
                game.arrowUpHeight = game.arrowUp.getHeight();
                
        }

        protected void loadAttackSprites(int towerType) {
            if (game.attackBitmaps == null) {
                                game.attackBitmaps = new HashMap<Integer, Bitmap>();
                        }
             
            // The frame count is read from TowerTable.frameCounts. A count of zero or less, and
            // types 6 and 7, load nothing. Type 5 always gets 9 frames.
            int countFrames = TowerTable.frameCounts[towerType];
            
            if (countFrames <= 0 || towerType == 6 ||  towerType == 7) {
                return; 
            }
            if (towerType == 5) {
                countFrames = 9;
            }

            // Frame i is read from attack_<type>_<i> and stored under key2; when flyingFlags is
            // set for the type, a second image ending in _bg is stored under altKey2.
            for (int i = 0; i < countFrames; i++) {
                String fileName = "attack_" + towerType + "_" + i;
                Bitmap bitmap = loadDrawable(fileName);
                int key = TowerState.key2(towerType, i);
                game.attackBitmaps.put(key, bitmap);

                if (TowerTable.flyingFlags[towerType]) {
                    fileName = "attack_" + towerType + "_" + i + "_bg";
                    bitmap = loadDrawable(fileName);
                    key = TowerState.altKey2(towerType, i);
                    game.attackBitmaps.put(key, bitmap);
                }

            }

            // attackOffset is half the width of type 4's first frame, measured after rescaling.
            if (towerType == 4) {
                game.attackOffset = ((Bitmap) game.attackBitmaps.get(TowerState.key2(4, 0))).getWidth() / 2;
            }

            // The arrays get the rescaled sizes of all 9 type 5 frames, indexed by frame.
            if (towerType == 5) {
                game.frameWidths = new int[countFrames];
                game.frameHeights = new int[countFrames];

                for (int i = 0; i < countFrames; i++) {
                    game.frameWidths[i] = ((Bitmap) game.attackBitmaps.get(TowerState.key2(5, i))).getWidth();
                    game.frameHeights[i] = ((Bitmap) game.attackBitmaps.get(TowerState.key2(5, i))).getHeight();
                }
            }
        }
        
        /**
         * indexOf matches a prefix anywhere in the name, so creep_4_preview and creep_6_001 also
         * decode as ARGB_8888, as do all images of creep types 4 to 7 through mapCreepType.
         */
        private boolean isAttackSprite(String name) {
                String[] spritePrefixes = new String[] {
                        "attack_2_",
                        "attack_3_",
                        "creep_4_",
                        "creep_6_"
                };
                for (int i = 0; i < spritePrefixes.length; i++) {
                        if (name.indexOf(spritePrefixes[i]) >= 0) {
                                return true;
                        }
                }
                return false;
        }

        protected Bitmap loadPreview(int creepType) {
                // Types 100 and 101 skip the creep files and decode fixed images unscaled.
                if (creepType == 100) {
                        return decodeResource(resources, R.drawable.commons_questionmark);
                }
                if (creepType == 101) {
                    return decodeResource(resources, R.drawable.commons_win);
                }
                return loadDrawable("creep_" + mapCreepType(creepType) + "_preview", false);
        }

        /**
         * Types 3, 5 and 7 share the files of 2, 4 and 6; every other type uses its own number.
         */
        private int mapCreepType(int creepType) {
                if (creepType == 3) {
                   return 2;
                } else if (creepType == 5) {
                   return 4;
                } else if (creepType == 7) {
                   return 6;
                }
                
                return creepType;
        }

    protected void recycleCommon () {
        // An exception from any call, for example on a null field, is logged and the remaining
        // calls in the try are skipped.
        try {
            game.livesIcon.recycle();
            game.waveIcon.recycle();
            game.cashIcon.recycle();
            
            game.controlBitmap.recycle();
            game.controlActiveBitmap.recycle();
    
            game.elementButton0.recycle();
            game.elementButton1.recycle();
            game.elementButton2.recycle();
            game.breathBitmap.recycle();
        } catch(Exception e) {
            Log.e(logTag, "Cannot recycle common graphics", e);
        }
    }
    
    protected void recycleArrows() {
        // The fields are set to null only after all three recycle calls succeed.
        try {
            game.arrowLeft.recycle();
            game.arrowRight.recycle();
            game.arrowUp.recycle();
            game.arrowLeft = null;
            game.arrowRight = null;
            game.arrowUp = null;
        } catch(Exception e) {
            Log.e(logTag, "Cannot recycle arrow graphics", e);
        }
    }

    protected void recycleExtra () {
            // Only non-null entries are recycled; the array and its entries stay in place.
            if (game.dragonFrames != null) {
                    for (int i = 0; i < game.dragonFrames.length; i++) {
                            if (game.dragonFrames[i] != null) {
                                    game.dragonFrames[i].recycle();
                            }
                    }
            }
    }

    protected Bitmap loadLoadingScreen() {
            Bitmap loadingBitmap;
            
            // Widths from 781 to 879 use the image as decoded; any other width scales it to the
            // screen width minus a margin on each side.
            if (screenWidth > 780 && screenWidth < 880) {
                    loadingBitmap = decodeResource(resources, R.drawable.commons_loading);
            } else {
                    Bitmap lrMap = decodeResource(resources, R.drawable.commons_loading);
                    
                    int bmWidth = lrMap.getWidth();
                    
                    // The margin is 1.25 percent of the screen width, rounded: 6 on a 480 pixel
                    // wide screen.
                    int widthFactor = Math.round((screenWidth / 100f) * 1.25f);

                    int newWidth = screenWidth - widthFactor * 2;
                    // newWidth is passed as the new width and newHeight as the new height,
                    // which keeps the aspect ratio. E.g. an 800 by 480 source gives 468 by
                    // round(280.8) = 281.
                    int newHeight = Math.round(((float)newWidth/bmWidth) * lrMap.getHeight());
                    
                    loadingBitmap = Bitmap.createScaledBitmap(lrMap, newWidth, 
                                    newHeight, false);
                    // The full-size image is freed, unless it was returned unscaled.
                    if (loadingBitmap != lrMap) lrMap.recycle();
            }

            return loadingBitmap;
    }
    
    private void loadCurrentMap () {
       loadMap(game.gameState.lives);
    }
    
    private void loadMap(int mapId) {
                /*
                 * map
                 */
        if (mapId == 0) {
                        game.boardBitmap = decodeResource(resources, R.drawable.map_battlefield);
        } else if (mapId == 1) {
                        game.boardBitmap = loadDrawable("map_graveyard", false);
        } else if (mapId == 2) {
                        game.boardBitmap = loadDrawable("map_village", false);
        }
                
                // Each board is decoded without scaling and rescaled once here; the board size is
                // read only after that.
                game.boardBitmap = scaleBitmap(game.boardBitmap);
                game.boardWidth = game.boardBitmap.getWidth();
                game.boardHeight = game.boardBitmap.getHeight();
                
                // Each overlay from the catalog becomes a density-scaled sprite; with none, an
                // empty list is set, so decorations is never left null by a map load.
                MapOverlay[] spriteDefs = ElementCatalog.getOverlays(mapId);
                if (spriteDefs != null && spriteDefs.length > 0) {
                game.decorations = new ArrayList<ScaledSprite>(spriteDefs.length);
                for (int i = 0; i < spriteDefs.length; i++) {
                        MapOverlay def = spriteDefs[i];
                        ScaledSprite sprite = ScaledSprite.create(this, def, density);
                        game.decorations.add(sprite);
                }
        } else {
                game.decorations = new ArrayList<ScaledSprite>(0);
        }

        // onMapLoaded runs only when the game was not loaded from a save.
        if (!game.game.loadedFromSave) {
                onMapLoaded(mapId);
        }
                
    }

    private void onMapLoaded(int mapId) {
        // no-op
    }

    private void initOptions() {
            // RGB_565 uses 2 bytes per pixel and has no alpha; ARGB_8888 uses 4 and keeps
            // transparency.
            rgb565Options = new Options();
            rgb565Options.inPreferredConfig = Config.RGB_565;
            argbOptions = new Options();
            argbOptions.inPreferredConfig = Config.ARGB_8888;
            defaultOptions = rgb565Options;
    }
}

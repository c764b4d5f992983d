package com.cyrarix.elementdefense.game;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Transient fields are not serialized and come back as 0 or null. This includes hits, path and the
 * frame arrays, so updatePosition throws on a restored creep while frameOffsetX is null.
 */
public class Creep implements Serializable {
        
    int maxHealth;
    int health;
    int type;
    int tier;
    int lane;
    int row;
    int kind;
    int pendingHits;
    
    transient float drawX;
    transient float drawY;
    
    transient float lastX;

    transient float screenX;
    transient float screenY;

    transient float offsetX;
    transient float offsetY;

    transient float healthRatio;

    int ticksLeft;
    
    int spawnCell;
    int lastHitTick;
    int lastSlowTick;
    
    boolean slowed;
    boolean burning;

    int burnTicks;
    int slowTicks;
    int stunTicks;
    int poisonTicks;
    
    float speed;
    float halfSpeed;
    float speedScale;
        
    boolean frozen;
    
    int wave;
    int baseHp;
    
    int id;
    boolean boss;
    boolean flying;
    
    int variant;
    
    float startX;
    float startY;
    
    Cell cell;
    Cell lastCell;    
    
    float rangeA;
    float rangeB;

    float rangeC;
    float rangeD;
    
    float rangeE;
    float rangeF;
    
    transient ArrayList hits;
    
    boolean alive;
    
    int progress;
    
    transient ArrayList path;
    int armor;
    int bonus;
    
    transient Paint paint;
    
    transient int level;
    
    int spriteFrames;
    
    transient int[] frameDx;
    transient int[] frameDy;

    transient float[] frameOffsetX;
    transient float[] frameOffsetY;

    int key;
    
    float baseX;
    float baseY;
    
    public Creep(int level, int id, int type, int lane, int health, int wave, 
                    int baseHp, int tier, float startX, float startY, float rangeC, float rangeD, 
                    float rangeA, float rangeB, float rangeE, float rangeF, int spawnCell, int kind, ArrayList path) {
        
        this.id = id;
        this.type = type; 
        // The lane argument goes into row. The lane field always starts at 0 and feeds key.
        this.lane = 0;
        this.row = lane;
        this.maxHealth = health;
        this.health = health;
        this.wave = wave;
        this.baseHp = baseHp;
        // E.g. baseHp 5 at level 2 gives speed 2.4 and halfSpeed 1.2.
        this.speed = 0.24f * baseHp * level;
        this.halfSpeed = this.speed / 2f;
        this.tier = tier;
        
        this.slowed = false;
        this.burning = false;
        
        // Rounding random() * 3 yields 0 to 3, with 0 and 3 half as likely as 1 and 2. The value
        // indexes the 4-entry frame offset arrays.
        this.variant = (int)Math.round(Math.random() * 3);
        
        this.startX = startX;
        this.startY = startY;
        
        this.cell = null;
        
        this.rangeA = rangeA;
        this.rangeB = rangeB;

        this.rangeC = rangeC;
        this.rangeD = rangeD;
        
        this.rangeE = rangeE;
        this.rangeF = rangeF;

        this.progress = 0;
        
        this.spawnCell = spawnCell;
        
        this.path = path;
        this.level = level;
        
        this.kind = kind;
        
        this.hits = new ArrayList();
        this.pendingHits = 0;
        
        // Throws for a type outside SPRITE_FRAMES.
        this.spriteFrames = SpriteLayoutCache.SPRITE_FRAMES[type];
        
        this.frameDx = new int[4];
        this.frameDy = new int[4];

        this.frameOffsetX = new float[4];
        this.frameOffsetY = new float[4];
        
        // Must follow variant. The key is not updated if kind, type, tier, lane or variant change
        // later.
        key = encodeCreepId(this);
        
        this.baseX = startX;
        this.baseY = startY;

    }
    
    // packs the values into one decimal key for the sprite maps
    public static int encodeId(int level, int drawable, int xlane, int ticking, int frame) {
        // Decimal packing. Keys stay distinct only while frame, ticking and xlane are 0 to 9 and
        // drawable is 0 to 99. E.g. (2, 31, 6, 0, 3) gives 231603.
        return 100000 * level + drawable * 1000 + xlane * 100 + ticking * 10 + frame; 
    }
    
    public static int encodeCreepId(Creep creep) {
      
      // Same layout, with kind, type, tier, lane and variant in the five places.
      return 100000 * creep.kind + creep.type * 1000 + creep.tier * 100
                          + creep.lane * 10 + creep.variant;
    }

        public void updatePosition() {
            drawX = baseX + frameOffsetX[variant];
            drawY = baseY + frameOffsetY[variant];
            
            screenY = baseY + offsetY;
            screenX = baseX + offsetX;
        }
        
    @Override
    public boolean equals(Object o) {
      // Equality uses the id only.
      if (o instanceof Creep) {
        return ((Creep)o).id == this.id;
      }
      
      return false;
    }
        
        @Override
        public String toString() {
            if (this.cell != null)
                return "Creep-id-" + this.id + "[" + this.cell.x + "," + this.cell.y + "]";
            else
                return "Creep-id-" + this.id + "(null)[" + this.kind + "," + this.lastHitTick + "]"; 
        }

}

package com.cyrarix.elementdefense.game;

import android.graphics.Paint;

import com.cyrarix.elementdefense.geometry.FloatPoint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Transient fields are not serialized and come back as 0 or null. This includes towersInRange, path and the
 * frame arrays, so updatePosition throws on a restored creep while frameOffsetX is null.
 */
public class Creep implements Serializable {
        
    int maxHealth;
    int health;
    int type;
    int direction;
    int state;
    int element;
    int cellRow;
    int pendingHits;
    
    transient float drawX;
    transient float drawY;
    
    transient float lastX;

    transient float barX;
    transient float barY;

    transient float offsetX;
    transient float offsetY;

    transient float barFill;

    int ticksLeft;
    
    int spawnIndex;
    int cellCol;
    int lastSlowTick;
    
    boolean slowed;
    boolean burning;

    int burnTicks;
    int slowTicks;
    int freezeTicks;
    int poisonTicks;
    
    float speed;
    float effectiveSpeed;
    float speedScale;
        
    boolean frozen;
    
    int bounty;
    int baseHp;
    
    int id;
    boolean boss;
    boolean flying;
    
    int frame;
    
    float posX;
    float posY;
    
    Cell cell;
    Cell prevCell;    
    
    float targetX;
    float targetY;

    float entryX;
    float entryY;
    
    float rangeE;
    float rangeF;
    
    transient ArrayList towersInRange;
    
    boolean alive;
    
    int progress;
    
    transient ArrayList path;
    int armor;
    int bonus;
    
    transient Paint barPaint;
    
    transient int level;
    
    int spriteFrames;
    
    transient int[] widths;
    transient int[] heights;

    transient float[] frameOffsetX;
    transient float[] frameOffsetY;

    int key;
    
    float baseX;
    float baseY;

    // cell indices of prevCell kept for a save, negative for none
    int prevRow = -1;
    int prevCol = -1;
    int frameTick;
    int deathTicks;
    int immuneTicks;
    int shockTicks;
    int lastDirX;
    int lastDirY;
    float slowOffset;
    int barWidth;
    boolean effectsActive;
    boolean cellChanged;
    boolean offGrid;
    boolean pathLocked;
    boolean pathDirty;
    float savedX;
    float savedY;
    transient FloatPoint savedPoint;
    transient FloatPoint drawPoint;
    
    public Creep(int level, int id, int type, int element, int health, int bounty, 
                    int baseHp, int direction, float startX, float startY, float entryX, float entryY, 
                    float targetX, float targetY, float rangeE, float rangeF, int spawnIndex, int kind, ArrayList path) {
        
        this.id = id;
        this.type = type; 
        // The state always starts at 0 and feeds key.
        this.state = 0;
        this.element = element;
        this.maxHealth = health;
        this.health = health;
        this.bounty = bounty;
        this.baseHp = baseHp;
        // E.g. baseHp 5 at level 2 gives speed 2.4 and effectiveSpeed 1.2.
        this.speed = 0.24f * baseHp * level;
        this.effectiveSpeed = this.speed / 2f;
        this.direction = direction;
        
        this.slowed = false;
        this.burning = false;
        
        // Rounding random() * 3 yields 0 to 3, with 0 and 3 half as likely as 1 and 2. The value
        // indexes the 4-entry frame offset arrays.
        this.frame = (int)Math.round(Math.random() * 3);
        
        this.posX = startX;
        this.posY = startY;
        
        this.cell = null;
        
        this.targetX = targetX;
        this.targetY = targetY;

        this.entryX = entryX;
        this.entryY = entryY;
        
        this.rangeE = rangeE;
        this.rangeF = rangeF;

        this.progress = 0;
        
        this.spawnIndex = spawnIndex;
        
        this.path = path;
        this.level = level;
        
        this.cellRow = kind;
        
        this.towersInRange = new ArrayList();
        this.pendingHits = 0;
        
        // Throws for a type outside SPRITE_FRAMES.
        this.spriteFrames = SpriteLayoutCache.SPRITE_FRAMES[type];
        
        this.widths = new int[4];
        this.heights = new int[4];

        this.frameOffsetX = new float[4];
        this.frameOffsetY = new float[4];
        
        // Must follow frame. The key is not updated if cellRow, type, direction, state or frame change
        // later.
        key = encodeCreepId(this);
        
        this.baseX = startX;
        this.baseY = startY;

    }
    
    // packs the values into one decimal key for the sprite maps
    public static int encodeId(int level, int type, int direction, int state, int frame) {
        // Decimal packing. Keys stay distinct only while frame, state and direction are 0 to 9 and
        // type is 0 to 99. E.g. (2, 31, 6, 0, 3) gives 231603.
        return 100000 * level + type * 1000 + direction * 100 + state * 10 + frame; 
    }
    
    public static int encodeCreepId(Creep creep) {
      
      // Same layout, with kind, type, tier, lane and variant in the five places.
      return 100000 * creep.cellRow + creep.type * 1000 + creep.direction * 100
                          + creep.state * 10 + creep.frame;
    }

        public void updatePosition() {
            drawX = baseX + frameOffsetX[frame];
            drawY = baseY + frameOffsetY[frame];
            
            barY = baseY + offsetY;
            barX = baseX + offsetX;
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
                return "Creep-id-" + this.id + "[" + this.cell.row + "," + this.cell.col + "]";
            else
                return "Creep-id-" + this.id + "(null)[" + this.cellRow + "," + this.cellCol + "]"; 
        }

}

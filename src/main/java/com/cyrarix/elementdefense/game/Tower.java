/*
 * Builds a placed tower whose stats are read from TowerCosts tables indexed by its type, some
 * adjusted by the XP upgrades. Two packed integers identify it. The id packs type, slot row and
 * column, and getSlotRow and getSlotColumn unpack it. The key packs row, type, facing and
 * subLevel. Equality and the string form depend only on the id.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Bitmap;

import com.cyrarix.elementdefense.xp.XpUpgrades;

import java.io.Serializable;
import java.util.ArrayList;

public class Tower implements Serializable {
	transient Bitmap bitmap;
	transient int bitmapKey;
    boolean active;
	int type;
	int subLevel;
	transient Cell slot;
	int id;
	int baseDamage;
	int bonusDamage;
	int totalDamage;
	int range;
	float attackSpeed;
	int cost;
	boolean canHitAir;
	int projectileType;
	Creep target;
	int facing;
	int cooldownTimer;
	int splashRadius;
	int key;
	transient ArrayList projectiles;
	ArrayList buffs;

	public Tower(int type, Cell slot, XpUpgrades upgrades) {
		this.type = type;
		subLevel = 0;
		this.slot = slot;
		// Type 3 at row 2, column 5 gives 30205, and getSlotRow reads back 2 and getSlotColumn 5.
		// Row and column must stay below 100 or the fields overlap.
		this.id = type * 10000 + slot.row*100 + slot.col;
		baseDamage = TowerCosts.baseDamage[type];
		bonusDamage = TowerCosts.getBonusDamage(type, upgrades);
		totalDamage = baseDamage + bonusDamage;
		range = TowerCosts.attackElements[type];
		attackSpeed = TowerCosts.getCriticalChance(type, upgrades);
		cost = TowerCosts.getCriticalFactor(type, upgrades);
		canHitAir = TowerCosts.splashes[type];
		projectileType = TowerCosts.startCooldowns[type];
		target = null;
		facing = 4;
		cooldownTimer = 0;
		splashRadius = TowerCosts.reach[type];
		// Built with the starting facing of 4 and subLevel 0, so a later change to either leaves
		// this stored key stale until it is recomputed.
		key = makeKey(slot.row, type, facing, subLevel);
		projectiles = new ArrayList<>();
		buffs = new ArrayList<>(2);
	}

	public static int makeKey(int row, int towerType, int facing, int subLevel) {
		// Row 2, type 3, facing 4, subLevel 0 gives 20340. facing and subLevel must stay below 10 or
		// they spill into the next field.
		return row * 10000 + towerType * 100 + facing * 10 + subLevel;
	}

	/**
	 * Uses the same packing as makeKey, but from the tower's current slot row, facing and
	 * subLevel.
	 */
	public static int keyOf(Tower tower) {
		return tower.slot.row * 10000 + tower.type * 100 + tower.facing * 10 + tower.subLevel;
	}

	int getSlotRow() {
		return (id % 10000) / 100;
	}

	int getSlotColumn() {
		return id % 100;
	}

	/**
	 * Only id is compared, so two towers of one type on the same slot are equal.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof Tower && ((Tower) other).id == this.id;
	}

	@Override
	public String toString() {
		return "Tower-id-" + this.id;
	}
}

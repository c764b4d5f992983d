/*
 * Turns a wave's spawn data into Creep objects appended to a shared list. spawnWave resets each
 * spawn point's spawnX and spawnY to its outer position, then spawns every entry from
 * SpawnEntry.buildEntries for special waves, or the single buildEntry otherwise. spawnWaveGroup
 * walks an entry's counts array: the count at index i goes to path i when that path exists, else
 * to a random path. Each creep takes the spawn point's current position, which then shifts by the
 * spacing, so creeps on a path queue in a line.
 */
package com.cyrarix.elementdefense.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class WaveSpawner {
    /**
     * The path's reference list is cloned for each creep, so every creep gets its own list while
     * the elements in it stay shared.
     */
    private static Creep createCreep(int cellSize, int creepNumber, int creepType, int element,
                                     int health, int bounty, int speedFactor, int direction, int x,
                                     int y, int gridX, int gridY, int offsetX, int offsetY,
                                     int targetGridX, int targetGridY, int pathIndex, int variant,
                                     ArrayList references) {
        return new Creep(cellSize, creepNumber, creepType, element, health, bounty, speedFactor,
                direction, x, y, gridX, gridY, offsetX, offsetY, targetGridX, targetGridY, pathIndex,
                variant, (ArrayList) references.clone());
    }

    private static Creep createCreepOnPath(int cellSize, PathPoint startPoint, PathPoint endPoint, int pathIndex,
                                           int spawnDistance, int creepNumber, int creepType, int element,
                                           int health, int bounty, int speedFactor, ArrayList references) {
        // The creep takes the position from before the shift, and the shift applies to the next
        // creep. Example: side 2, spawnX 500 and spacing 40 give creeps at 500, 460 and 420. A
        // side other than 0, 2, 4 or 6 leaves the point unmoved, so those creeps share one spot.
        int spawnX = startPoint.spawnX;
        int spawnY = startPoint.spawnY;
        if (startPoint.side == 2) {
            startPoint.spawnX -= spawnDistance;
        } else if (startPoint.side == 6) {
            startPoint.spawnX += spawnDistance;
        } else if (startPoint.side == 0) {
            startPoint.spawnY += spawnDistance;
        } else if (startPoint.side == 4) {
            startPoint.spawnY -= spawnDistance;
        }
        return createCreep(cellSize, creepNumber, creepType, element, health, bounty, speedFactor,
                startPoint.side, spawnX, spawnY, startPoint.x, startPoint.y, startPoint.centerX, startPoint.centerY,
                endPoint.x, endPoint.y, pathIndex, startPoint.row, references);
    }

    public static void spawnWaveGroup(int cellSize, SpawnEntry entry, ArrayList creeps,
                                      int mapIndex, int difficulty, int wave, int pathCount,
                                      PathPoint[] startPoints, PathPoint[] endPoints, HashMap pathCreeps) {
        int creepType = entry.type;
        // Spacing, speed and element are worked out once per entry, because every creep in it has
        // the same type.
        int spawnDistance = SpawnEntry.computeSpawnSpacing(cellSize, creepType, mapIndex, wave, difficulty);
        int speedFactor = SpawnEntry.getSpeedFactor(creepType);
        int elementType = SpawnEntry.getCreepElement(creepType);
        int[] creepCountByPath = entry.counts;
        // creepNumber walks the counts array and doubles as the path index, while creepIndex
        // counts creeps across the whole entry and becomes each creep's number.
        int creepIndex = 0;
        int creepNumber = 0;
        while (creepNumber < creepCountByPath.length) {
            if (creepNumber > pathCount - 1) {
                // More groups than paths: this group goes on a randomly chosen path
                Random random = new Random();
                // Example: pathCount 2 and counts {5, 3, 4} put 5 creeps on path 0, 3 on path 1,
                // and all 4 of the third group on one randomly chosen path.
                int spawnCount = creepCountByPath[creepNumber];
                int pathIndex = random.nextInt(pathCount);
                int j = 0;
                while (j < spawnCount) {
                    creeps.add(createCreepOnPath(cellSize, startPoints[pathIndex], endPoints[pathIndex],
                            pathIndex, spawnDistance, creepIndex, creepType, elementType, entry.health,
                            entry.bounty, speedFactor, (ArrayList) pathCreeps.get(Integer.valueOf(pathIndex))));
                    j++;
                    creepIndex++;
                }
            } else {
                int spawnCount = creepCountByPath[creepNumber];
                int j = 0;
                while (j < spawnCount) {
                    creeps.add(createCreepOnPath(cellSize, startPoints[creepNumber], endPoints[creepNumber],
                            creepNumber, spawnDistance, creepIndex, creepType, elementType, entry.health,
                            entry.bounty, speedFactor, (ArrayList) pathCreeps.get(Integer.valueOf(creepNumber))));
                    j++;
                    creepIndex++;
                }
            }
            creepNumber++;
        }
    }

    public static void spawnWave(int cellSize, ArrayList creeps, Cell[][] cells,
                                 int mapIndex, int difficulty, int wave, GameStateThread game) {
        PathPoint[] startPoints = game.spawnPoints;
        PathPoint[] endPoints = game.exitPoints;
        int pathCount = startPoints.length;
        // The reset runs before any group spawns, so every wave starts queueing from the outer
        // point rather than where the previous wave's line ended.
        for (int i = 0; i < startPoints.length; i++) {
            PathPoint startPoint = startPoints[i];
            startPoint.spawnX = startPoint.outerX;
            startPoint.spawnY = startPoints[i].outerY;
        }
        HashMap pathCreeps = game.gameState.spawnLists;
        // Entries of a special wave share the spawn points, so a later entry on the same path
        // lines up behind the earlier ones.
        if (SpawnEntry.isSpecialCase(mapIndex, wave, difficulty)) {
            SpawnEntry[] specialCases = SpawnEntry.buildEntries(mapIndex, wave, difficulty, game);
            for (int i = 0; i < specialCases.length; i++) {
                spawnWaveGroup(cellSize, specialCases[i], creeps, mapIndex, difficulty, wave,
                        pathCount, startPoints, endPoints, pathCreeps);
            }
            return;
        }
        SpawnEntry entry = SpawnEntry.buildEntry(mapIndex, wave, difficulty, game);
        spawnWaveGroup(cellSize, entry, creeps, mapIndex, difficulty, wave, pathCount, startPoints, endPoints,
                pathCreeps);
    }
}

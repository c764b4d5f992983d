package com.cyrarix.elementdefense.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Builds the creeps of a wave and places them along the start paths.
 */
public class WaveSpawner {
    private static Creep createCreep(int waveNumber, int creepNumber, int creepType, int levelIndex,
                                     int worldId, int count, int categoryId, int direction, int x,
                                     int y, int gridX, int gridY, int offsetX, int offsetY,
                                     int targetGridX, int targetGridY, int pathIndex, int variant,
                                     ArrayList references) {
        // Each creep gets its own shallow copy of the path's reference list.
        Creep creep = new Creep(waveNumber, creepNumber, creepType, levelIndex, worldId, count, categoryId,
                direction, x, y, gridX, gridY, offsetX, offsetY, targetGridX, targetGridY, pathIndex,
                variant, (ArrayList) references.clone());
        return creep;
    }

    private static Creep createCreepOnPath(int waveNumber, PathPoint startPoint, PathPoint endPoint, int pathIndex,
                                           int spawnDistance, int creepNumber, int creepType, int levelIndex,
                                           int worldId, int count, int categoryId, ArrayList references) {
        // The creep takes the position from before the shift. The point then moves back by
        // spawnDistance, so creeps on one path are staggered: with startX 100 and direction 2, at
        // 100, 60, 20. Other directions do not move.
        int min = startPoint.spawnX;
        int max = startPoint.spawnY;
        if (startPoint.side == 2) {
            startPoint.spawnX -= spawnDistance;
        } else if (startPoint.side == 6) {
            startPoint.spawnX += spawnDistance;
        } else if (startPoint.side == 0) {
            startPoint.spawnY += spawnDistance;
        } else if (startPoint.side == 4) {
            startPoint.spawnY -= spawnDistance;
        }
        return createCreep(waveNumber, creepNumber, creepType, levelIndex, worldId, count, categoryId,
                startPoint.side, min, max, startPoint.x, startPoint.y, startPoint.centerX, startPoint.centerY,
                endPoint.x, endPoint.y, pathIndex, startPoint.row, references);
    }

    /**
     * entry.counts[i] creeps go on path i. Groups beyond the path count each use one random path.
     * creepIndex numbers creeps across all groups.
     */
    public static void spawnWaveGroup(int waveNumber, SpawnEntry entry, ArrayList creepsMap,
                                      int difficulty, int cost, int count, int creepCount,
                                      PathPoint[] startPoints, PathPoint[] endPoints, HashMap pathCreeps) {
        int level = entry.type;
        // This result is passed on as the spawnDistance spacing.
        int worldId = SpawnEntry.computeBaseCost(waveNumber, level, difficulty, count, cost);
        int count2 = SpawnEntry.getTierSize(level);
        int elementType = SpawnEntry.getMaxLevel(level);
        int[] creepCountByPath = entry.counts;
        int creepIndex = 0;
        int creepNumber = 0;
        while (creepNumber < creepCountByPath.length) {
            if (creepNumber > creepCount - 1) {
                // More groups than paths: this group goes on a randomly chosen path
                Random random = new Random();
                int spawnCount = creepCountByPath[creepNumber];
                int pathIndex = random.nextInt(creepCount);
                int j = 0;
                while (j < spawnCount) {
                    creepsMap.add(createCreepOnPath(waveNumber, startPoints[pathIndex], endPoints[pathIndex],
                            pathIndex, worldId, creepIndex, level, elementType, entry.cost,
                            entry.count, count2, (ArrayList) pathCreeps.get(Integer.valueOf(pathIndex))));
                    j++;
                    creepIndex++;
                }
            } else {
                int spawnCount = creepCountByPath[creepNumber];
                int j = 0;
                while (j < spawnCount) {
                    creepsMap.add(createCreepOnPath(waveNumber, startPoints[creepNumber], endPoints[creepNumber],
                            creepNumber, worldId, creepIndex, level, elementType, entry.cost,
                            entry.count, count2, (ArrayList) pathCreeps.get(Integer.valueOf(creepNumber))));
                    j++;
                    creepIndex++;
                }
            }
            creepNumber++;
        }
    }

    public static void spawnWave(int waveNumber, ArrayList creepsMap, Cell[][] cells,
                                 int difficulty, int cost, int count, GameStateThread game) {
        PathPoint[] startPoints = game.forwardPaths;
        PathPoint[] paths = game.reversePaths;
        int pathCount = startPoints.length;
        // Restores every start point before spawning, because createCreepOnPath moves them as
        // creeps are placed.
        for (int i = 0; i < startPoints.length; i++) {
            PathPoint startPoint = startPoints[i];
            startPoint.spawnX = startPoint.outerX;
            startPoint.spawnY = startPoints[i].outerY;
        }
        HashMap pathCreeps = game.gameState.spawnLists;
        // Special waves spawn several groups that share the moving start points, so later groups
        // queue behind earlier ones on the same path.
        if (SpawnEntry.isSpecialCase(difficulty, count, cost)) {
            SpawnEntry[] specialCases = SpawnEntry.buildEntries(difficulty, count, cost, game);
            for (int i = 0; i < specialCases.length; i++) {
                spawnWaveGroup(waveNumber, specialCases[i], creepsMap, difficulty, cost, count,
                        pathCount, startPoints, paths, pathCreeps);
            }
            return;
        }
        SpawnEntry entry = SpawnEntry.buildEntry(difficulty, count, cost, game);
        spawnWaveGroup(waveNumber, entry, creepsMap, difficulty, cost, count, pathCount, startPoints, paths,
                pathCreeps);
    }
}

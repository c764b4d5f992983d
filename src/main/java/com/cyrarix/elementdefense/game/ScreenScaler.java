package com.cyrarix.elementdefense.game;

import java.util.HashMap;
import java.util.Iterator;

public class ScreenScaler {

    private int baseRow;
    int density;
    private float unitSize;
    private float inverseUnitSize;

    public ScreenScaler(int baseRow, int density) {
        this.baseRow = baseRow;
        this.density = density;

        // density / 40 is integer division, so it truncates before the multiply: 240 gives 6 * 14
        // = 84 and 200 gives 70. Below 40 the unit size is 0 and its inverse is infinite.
        unitSize = (density / 40) * 14;
        inverseUnitSize = 1f/unitSize;
    }

    //scales a float value by the screen density relative to 240
    public float scale(float value) {
        return density * value / 240f;
    }

    //shifts a value by the height difference, in proportion to the value's share of size
    public float scaleWithOffset(float value, int size, int row) {
        float offset = size - heightOffset(size, row);
        // size must be nonzero. The share uses the magnitude of value, so the sign of the
        // shift comes from offset alone.
        float percentage = Math.abs(value)/size;
        return Math.round(value + (offset * percentage));
    }

    //scales an integer value by the screen density relative to 240
    public int scaleInt(int value) {
        return Math.round(scale(value));
    }

    public int adjustForHeight(int value, int row) {
        int offset = Math.round(inverseUnitSize*(baseRow - row)*value);
        return value - offset;
    }

    public int scaleWithOffsetInt(int value, int size, int row) {
        return Math.round(scaleWithOffset(value, size, row));
    }

    public void scaleLayout(Cell cell) {
        cell.leftX = scaleInt(cell.leftX);
        cell.topY = scaleInt(cell.topY);
        cell.right = scaleInt(cell.right);
        cell.edgeX = scaleInt(cell.edgeX);
        cell.midX = scaleInt(cell.midX);
        cell.topLeftX = scaleInt(cell.topLeftX);
        cell.laneX = scaleInt(cell.laneX);
        cell.centerY = scaleInt(cell.centerY);
        cell.topRightX = scaleInt(cell.topRightX);
        cell.bottomLeftX = scaleInt(cell.bottomLeftX);
        cell.bottomRightX = scaleInt(cell.bottomRightX);
        cell.bottomY = scaleInt(cell.bottomY);
    }

    public void scaleMapValues(HashMap<Integer, Integer> layout) {
        int[] keys = getKeys(layout);

        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            int val = layout.get(key);
            layout.put(key, scaleInt(val));
        }
    }

    public int heightOffset(int value, int row) {
        // This is the same formula as adjustForHeight. When baseRow equals row the offset is
        // 0 and value comes back unchanged.
        int unitOffset = Math.round(inverseUnitSize * (baseRow - row) * value);
        return value - unitOffset;
    }

    public int[] getKeys(HashMap<Integer, Integer> map) {
        int[] keys = new int[map.keySet().size()];

        int i = 0;
        Iterator<Integer> keyIndex = map.keySet().iterator();

        while (keyIndex.hasNext()) {
            int nextKey = keyIndex.next();
            // Keys come out in HashMap iteration order, not sorted.
            keys[i] = nextKey;
            i++;
        }

        return keys;
    }
}

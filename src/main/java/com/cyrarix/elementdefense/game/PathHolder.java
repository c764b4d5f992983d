/*
 * Groups a Path and its Enemy data under the Level passed to the constructor.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Path;

public class PathHolder {
    final Level host;

    Path path;
    Enemy pathData;

    public PathHolder(Level level) {
        this.host = level;
    }
}

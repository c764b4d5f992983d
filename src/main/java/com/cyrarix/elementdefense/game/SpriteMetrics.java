package com.cyrarix.elementdefense.game;

import com.cyrarix.elementdefense.xp.XpUpgrades;

public class SpriteMetrics {
    int margin;
    int padding;
    int buttonWidth;
    int buttonHeight;
    int panelWidth;
    int panelHeight;
    int spacing;
    float fontScale;
    float strokeScale;
    float alphaScale;

    /**
     * All fields get fixed values here, and the result is the same for any XpUpgrades passed in.
     */
    public SpriteMetrics(XpUpgrades xpUpgrades) {
        margin = 20;
        padding = 20;
        buttonWidth = 40;
        buttonHeight = 40;
        panelWidth = 40;
        panelHeight = 40;
        spacing = 20;
        fontScale = 0.7f;
        strokeScale = 0.7f;
        alphaScale = 0.9f;
    }
}

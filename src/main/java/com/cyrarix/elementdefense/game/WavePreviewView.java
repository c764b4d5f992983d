/*
 * Draws an overlay comparing the coming wave with the one after it: creature icon, name, count
 * with HP text, element with its bonus text, and an optional tag. attachGame registers the view
 * with the game and the layout, reads worldId and stageId from gameState's lives and score fields,
 * and computes every position once. loadWave then fills both columns from SpawnEntry and passes
 * the view to layout.bitmapLoader.loadWavePreview, so it has to run after attachGame. When the
 * next wave is at 50 or beyond, or is listed by ElementCatalog, the right column shows only a
 * label. A touch sets game state 1.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyrarix.elementdefense.data.ElementCatalog;
import com.cyrarix.elementdefense.names.ElementInfo;
import com.cyrarix.elementdefense.names.GameNames;

public class WavePreviewView extends AbstractOverlayView {
    Bitmap nextIcon;
    int nextType;
    int nextElementId;
    int nextCount;
    String nextHpText;
    String nextExtraText;
    int worldId;
    int stageId;
    Bitmap icon;
    int creepType;
    int elementId;
    int count;
    String hpText;
    String extraText;
    Paint borderPaint;
    float cornerRadius;
    int textX;
    int iconLeft;
    int titleY;
    int iconTop;
    int nameY;
    int countY;
    int rewardY;
    int extraY;
    int rowHeight;
    int iconSize;
    RectF boxRect;
    int nextTextX;
    int nextIconLeft;
    RectF nextBoxRect;
    int centerTextY;

    public WavePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layout() {
        // Screens under 700x400 size the icon to the smaller of width / 2.5 and 5/12 of the
        // height, larger ones use a fixed 200. Example: 600x360 gives min(240, 150) = 150.
        if (width < 700 || height < 400) {
            int largeIcon = Math.round(width / 2.5f);
            int smallIcon = Math.round(height / 12f * 5);
            iconSize = largeIcon < smallIcon ? largeIcon : smallIcon;
        } else {
            iconSize = 200;
        }
        // Two icons and three equal margins share the width: with width 800 and icon 200 the
        // margin is 133, so the icons start at left + 133 and left + 467.
        int margin = Math.round((width - iconSize * 2) / 3f);
        iconLeft = left + margin;
        nextIconLeft = left + width - margin - iconSize;
        textX = iconLeft + iconSize / 2;
        nextTextX = nextIconLeft + iconSize / 2;
        // Rows are a twelfth of the height, capped at 1.5 times titleSize; under the cap the title
        // instead shrinks to two thirds of a row. Example: height 360 gives row 30, and with
        // titleSize 24 (cap 36) titleSize becomes 20.
        rowHeight = Math.round(height / 12f);
        if (rowHeight > titleSize * 1.5f) {
            rowHeight = Math.round(titleSize * 1.5f);
        } else {
            titleSize = Math.round(rowHeight / 3f * 2);
            whiteTextPaint.setTextSize(titleSize);
        }
        int gap = rowHeight / 2;
        // The block is the icon plus five rows and four half-row gaps, centered vertically; titleY
        // is a text baseline, one gap and one row below the block's top.
        int blockHeight = iconSize + rowHeight * 5 + gap * 4;
        titleY = top + (height - blockHeight) / 2 + gap + rowHeight;
        iconTop = titleY + gap;
        nameY = iconTop + iconSize + gap + rowHeight;
        countY = nameY + rowHeight;
        rewardY = countY + rowHeight;
        extraY = rewardY + rowHeight;
        boxRect = new RectF(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
        nextBoxRect = new RectF(nextIconLeft, iconTop, nextIconLeft + iconSize, iconTop + iconSize);
        centerTextY = iconTop + iconSize / 2 + titleSize / 2;
    }

    @Override
    protected void dismiss() {
        super.dismiss();
    }

    /**
     * Every value for the current wave comes from SpawnEntry using the worldId and stageId read in
     * attachGame.
     */
    public void loadWave(int waveNumber) {
        creepType = SpawnEntry.getKind(worldId, waveNumber, stageId, game);
        hpText = SpawnEntry.describeValues(worldId, waveNumber, stageId, game);
        count = SpawnEntry.computeTotalCount(worldId, waveNumber, stageId, game);
        elementId = SpawnEntry.getCreepElement(creepType);
        extraText = SpawnEntry.getTag(creepType);
        // At wave 50 or beyond nextType 101 stands for YOU WIN, and a wave that ElementCatalog
        // contains gives 100, ELEMENTAL; only otherwise are the next values loaded, and the old
        // ones are not drawn in the label cases.
        if (waveNumber >= 50) {
            nextType = 101;
        } else if (ElementCatalog.contains(worldId, waveNumber + 1)) {
            nextType = 100;
        } else {
            nextType = SpawnEntry.getKind(worldId, waveNumber + 1, stageId, game);
            nextHpText = SpawnEntry.describeValues(worldId, waveNumber + 1, stageId, game);
            nextCount = SpawnEntry.computeTotalCount(worldId, waveNumber + 1, stageId, game);
            nextElementId = SpawnEntry.getCreepElement(nextType);
            nextExtraText = SpawnEntry.getTag(nextType);
        }
        layout.bitmapLoader.loadWavePreview(this);
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
        canvas.drawText("INCOMING", textX, titleY, whiteTextPaint);
        // icon and nextIcon are drawn without a null check, so both must be set before the first
        // draw.
        canvas.drawBitmap(icon, iconLeft, iconTop, null);
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, borderPaint);
        canvas.drawText(GameNames.getCreatureName(creepType), textX, nameY, whiteTextPaint);
        canvas.drawText(String.valueOf(count) + "x " + hpText + " HP", textX, countY, whiteTextPaint);
        canvas.drawText(ElementInfo.getElementName(elementId) + " " + ElementInfo.getElementBonusText(elementId), textX,
                rewardY, whiteTextPaint);
        // A null tag skips the fourth line rather than drawing an empty string.
        if (extraText != null) {
            canvas.drawText(extraText, textX, extraY, whiteTextPaint);
        }
        canvas.drawText("NEXT", nextTextX, titleY, whiteTextPaint);
        // Values below 100 are creature types; 100 and 101 are the label markers set in loadWave.
        if (nextType < 100) {
            canvas.drawBitmap(nextIcon, nextIconLeft, iconTop, null);
            canvas.drawRoundRect(nextBoxRect, cornerRadius, cornerRadius, borderPaint);
            canvas.drawText(GameNames.getCreatureName(nextType), nextTextX, nameY, whiteTextPaint);
            canvas.drawText(String.valueOf(nextCount) + "x " + nextHpText + " HP", nextTextX, countY, whiteTextPaint);
            canvas.drawText(ElementInfo.getElementName(nextElementId) + " "
                    + ElementInfo.getElementBonusText(nextElementId), nextTextX, rewardY, whiteTextPaint);
            if (nextExtraText != null) {
                canvas.drawText(nextExtraText, nextTextX, extraY, whiteTextPaint);
            }
        } else {
            canvas.drawBitmap(nextIcon, nextIconLeft, iconTop, null);
            canvas.drawRoundRect(nextBoxRect, cornerRadius, cornerRadius, borderPaint);
            String label = null;
            if (nextType == 101) {
                label = "YOU WIN";
            } else if (nextType == 100) {
                label = "ELEMENTAL";
            }
            canvas.drawText(label, nextTextX, nameY, whiteTextPaint);
        }
    }

    @Override
    protected void attachGame(GameStateThread gameThread) {
        super.attachGame(gameThread);
        game.wavePreviewView = this;
        layout.wavePreviewView = this;
        // Both ids are read once here, so loadWave keeps using the values present when the game
        // was attached.
        worldId = game.gameState.lives;
        stageId = game.gameState.score;
        cornerRadius = 10f;
        layout();
        // The boxes reuse the layout's grid stroke paint, so any change to that paint shows here
        // too.
        borderPaint = layout.gridStrokePaint;
    }

    @Override
    public boolean onOverlayTouch(MotionEvent event) {
        game.setGameState(1);
        return false;
    }
}

/*
 * Shows the end-of-game result on a 12-column, 10-row grid: a title chosen by game.endState, three
 * input rows read from gameState, and this game's XP with the old and new totals. computeXp fills
 * the three XP fields and records the XP through game.xpManager, so it has to run before the
 * screen draws. A touch, and any call to refreshIfVisible, finishes the GameActivity.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.xp.XpUpgrades;

public class XpScreenView extends AbstractGridOverlayView {
    Paint labelPaint;
    Paint valuePaint;
    long oldXp;
    long gameXp;
    long newXp;

    public XpScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDrawOverlay(Canvas canvas) {
        String label = null;
        // endState 0, 1 and 2 give ABORT, YOU LOSE and YOU WIN.
        switch (game.endState) {
            case 0:
                label = "ABORT";
                break;
            case 1:
                label = "YOU LOSE";
                break;
            case 2:
                label = "YOU WIN";
                break;
        }
        // The title sits on row 2 at the middle column, 12 / 2 = 6.
        canvas.drawText(label, toGridX(getColumnCount() / 2), toGridY(2), whiteTextPaint);

        // Labels are left-aligned at column 1 and values right-aligned at column 11, so every row
        // spans the same width.
        canvas.drawText("XP points", toGridX(1), toGridY(4), labelPaint);
        // The three rows show gameState.waveNumber, difficulty and trophyPoints, the same three
        // values computeXp passes to XpUpgrades.sum.
        canvas.drawText(String.valueOf(game.gameState.waveNumber), toGridX(getColumnCount() - 1), toGridY(4), valuePaint);

        canvas.drawText("Gold bonus", toGridX(1), toGridY(5), labelPaint);
        canvas.drawText(String.valueOf(game.gameState.difficulty), toGridX(getColumnCount() - 1), toGridY(5), valuePaint);

        canvas.drawText("Trophy bonus", toGridX(1), toGridY(6), labelPaint);
        canvas.drawText(String.valueOf(game.gameState.trophyPoints), toGridX(getColumnCount() - 1), toGridY(6),
                valuePaint);

        // A rule two pixels under row 6 separates the inputs from the Game XP total, and the one
        // under row 8 sets off New XP as the sum of the two rows above it.
        canvas.drawLine(toGridX(1), toGridY(6) + 2, toGridX(getColumnCount() - 1), toGridY(6) + 2, whiteTextPaint);

        canvas.drawText("Game XP", toGridX(1), toGridY(7), labelPaint);
        canvas.drawText(String.valueOf(gameXp), toGridX(getColumnCount() - 1), toGridY(7), valuePaint);

        canvas.drawText("Old XP", toGridX(1), toGridY(8), labelPaint);
        canvas.drawText(String.valueOf(oldXp), toGridX(getColumnCount() - 1), toGridY(8), valuePaint);
        canvas.drawLine(toGridX(1), toGridY(8) + 2, toGridX(getColumnCount() - 1), toGridY(8) + 2, whiteTextPaint);

        canvas.drawText("New XP", toGridX(1), toGridY(9), labelPaint);
        canvas.drawText(String.valueOf(newXp), toGridX(getColumnCount() - 1), toGridY(9), valuePaint);
    }

    @Override
    public boolean onOverlayTouch(MotionEvent event) {
        ((GameActivity) game.context).finish();
        return true;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        game.xpScreenView = this;
        // Two white paints at titleSize, one left-aligned for labels and one right-aligned for
        // values, give the two-column layout.
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(titleSize);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        valuePaint = new Paint();
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(titleSize);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void refreshIfVisible() {
        ((GameActivity) game.context).finish();
    }

    @Override
    public int getRowCount() {
        return 10;
    }

    @Override
    public int getColumnCount() {
        return 12;
    }

    /**
     * Must run before the screen draws, since the three XP fields start at 0. oldXp is read before
     * addXp, so it excludes this game: 1200 + 350 gives newXp 1550. It runs once a game.
     */
    public void computeXp() {
        oldXp = game.xpManager.getCurrentXp();
        // The sum uses the same three values the screen lists as XP points, Gold bonus and Trophy
        // bonus.
        gameXp = XpUpgrades.sum(game.gameState.waveNumber, game.gameState.difficulty, game.gameState.trophyPoints);
        newXp = oldXp + gameXp;
        game.xpManager.addXp(game.context, gameXp);
        game.xpManager.setGameId(game.context, -1L);
    }
}

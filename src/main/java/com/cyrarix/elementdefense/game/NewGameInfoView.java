/*
 * Start-of-game instruction panel. It reshapes the base overlay to the area above the special
 * panel, spaces five text lines evenly, and any touch starts play.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows the instructions at the start of a new game.
 * 
 */
public class NewGameInfoView extends AbstractOverlayView {

	String[] lines;
	float[] lineYs;
	float textLeft;

	float titleX;
	float titleY;
	
	Paint linePaint;

	public NewGameInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDrawOverlay(Canvas c) {
		c.drawText("TAP TO GO", titleX, titleY, outlinePaint);
		for(int i=0; i<lineYs.length; ++i){
			c.drawText(lines[i], textLeft, lineYs[i], linePaint);
		}
	}

	@Override
	public boolean onOverlayTouch(MotionEvent e) {
		// Sets state 0 on every event and returns false, so a touch-down also dismisses the
		// overlay in the base class.
		game.setGameState(0);
		return false;
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		linePaint = new Paint();
		linePaint.setColor(0xFFFFFFFF);
		linePaint.setTextSize(titleSize);
		linePaint.setTextAlign(Paint.Align.LEFT);
		
		lines = new String[]{
				"- Prevent creeps from reaching the exit.",
				"- Build towers with drag & drop.",
				"- Touch towers to purchase upgrades.",
				"- Scroll the map with touch & move.",
				"- Dragon charges damage. Drag & drop to trigger."
		};
		
		// The geometry is replaced after super.initLayout, so the bounds and the animations, which
		// are sized from width and height, are built again.
		top = layout.panelY;
		height = Math.round(layout.specialPanelRect.bottom)-top;
		width = Math.round(layout.panelX-left-unitSize); 
		
		bounds = new RectF(left, top, left+width, top+height);
		
		super.createAnimations();
		hide();
		
		textLeft = left + 2*unitSize;
		
		titleX = (width-left)/2;
		
		float top = layout.buttonY0+layout.buttonSize/2;
		float bottom = layout.specialButtonY+layout.buttonSize;
		float span = bottom-top;
		// The span is cut into lines+1 steps with the title at the top: a span of 600 with five
		// lines gives a step of 100, so the lines sit 100 to 500 below the title.
		float step = span/(lines.length+1);
		titleY = top;
		
		lineYs = new float[lines.length];
		for(int i=0; i<lineYs.length; ++i){
			lineYs[i] = top+(i+1)*step;
		}
	}
}

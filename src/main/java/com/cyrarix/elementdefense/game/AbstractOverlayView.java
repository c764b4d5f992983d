/*
 * Base for game overlays. A subclass is bound to the game through attachGame or attachLayout,
 * which copy screen metrics from the render thread and then build the shared paints, bounds and
 * animations in initLayout. From then on, draw paints a rounded background and the subclass
 * content only while visible is set, and onTouchEvent passes touches to onOverlayTouch, dismissing
 * the overlay on an unhandled touch-down. show and hide set the flag and start the slide
 * animations, so neither may run before initLayout.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class for overlay views drawn below the top UI bar.
 */
public abstract class AbstractOverlayView extends View {

	/**
	 * Draws the content of the overlay.
	 * @param canvas Canvas to draw with.
	 */
	public abstract void onDrawOverlay(Canvas canvas);
	
	/**
	 * Handle touch events within the views dimensions.
	 * @param event
	 * @return <code>true</code> if processed; <code>false</code> to dismiss overlay.
	 */
	public abstract boolean onOverlayTouch(MotionEvent event);
	
	/**
	 * The game thread and render thread point at each other; whichever attach method is used fills
	 * in the other field from its argument.
	 */
	GameStateThread game;

	GameThread layout;

	/**
	 * These defaults hold only until initLayout replaces them with the render thread's density and
	 * unit; 240 / 40 is integer division and gives 6.
	 */
	int baseSize = 240;
	float unitSize = baseSize / 40;
	int topMargin;

	/**
	 * Panel rectangle in screen pixels, inset one unit from each screen edge and placed below the
	 * top bar; toGridX/Y and subclasses position content inside it.
	 */
	int left;
	int top;
	int width;
	int height;

	private int screenWidth;
	private int screenHeight;

	RectF bounds;

	/**
	 * While false, nothing is drawn and touches pass through.
	 */
	boolean visible;
	
	Paint backgroundPaint;

	Paint whiteTextPaint;

	Paint grayOutlinePaint;

	Paint dimPaint;

	Paint outlinePaint;

	Paint darkOutlinePaint;

	Paint smallGreenPaint;

	Paint smallYellowPaint;

	Paint smallWhitePaint;

	int boldSize;
	int titleSize;
	int smallSize;

	TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;

	/**
	 * Constructor for XML inflation.
	 * @param context
	 * @param attrs
	 */
	public AbstractOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both attach paths set game and layout before calling initLayout, because initLayout reads
	 * from layout.
	 */
	protected void attachGame(GameStateThread game){
		this.game = game;
		layout = game.session;
		initLayout();
	}
	
	protected void attachLayout(GameThread renderThread) {
		layout = renderThread;
		game = renderThread.game;
		initLayout();
	}

	/**
	 * Called when the view is bound to the game. Reads the layout metrics,
	 * initializes paints and positions, creates the animations and hides
	 * the overlay.
	 */
	protected void initLayout(){
		baseSize = layout.density;
		unitSize = layout.unit;
		topMargin = layout.topBarHeight;
		screenWidth = layout.viewWidth;
		screenHeight = layout.viewHeight;
		
		// One unit is a fortieth of the density: density 240 gives u=6, so titleSize is 24,
		// boldSize 30 and smallSize 18.
		float u = baseSize/40f;
		
		titleSize = Math.round(u*4);
		boldSize = Math.round(titleSize+u);
		smallSize = Math.round(titleSize-u);		
		
		// These are the render thread's own Paint objects, assigned by reference rather than
		// created for this overlay.
		backgroundPaint = layout.overlayFillPaint;
		
		dimPaint = layout.dimPaint;
		
		whiteTextPaint = new Paint();
		whiteTextPaint.setColor(0xFFFFFFFF);
		whiteTextPaint.setTextSize(titleSize);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);

		outlinePaint = new Paint();
		outlinePaint.setColor(0xFFFFFFFF);
		outlinePaint.setTextSize(boldSize);
		outlinePaint.setTextAlign(Paint.Align.CENTER);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);

		grayOutlinePaint = new Paint();
		grayOutlinePaint.setColor(0xFFCCCCCC);
		grayOutlinePaint.setTextSize(boldSize);
		grayOutlinePaint.setTextAlign(Paint.Align.CENTER);
		grayOutlinePaint.setStyle(Paint.Style.STROKE);
		grayOutlinePaint.setAntiAlias(true);

		darkOutlinePaint = new Paint();
		darkOutlinePaint.setColor(0xFF999999);
		darkOutlinePaint.setTextSize(boldSize);
		darkOutlinePaint.setTextAlign(Paint.Align.CENTER);
		darkOutlinePaint.setStyle(Paint.Style.STROKE);
		darkOutlinePaint.setAntiAlias(true);
		
		smallWhitePaint = new Paint();
		smallWhitePaint.setColor(0xFFFFFFFF);
		smallWhitePaint.setTextSize(smallSize);
		
		smallGreenPaint = new Paint();
		smallGreenPaint.setColor(0xFF8FB629);
		smallGreenPaint.setTextSize(smallSize);

		smallYellowPaint = new Paint();
		smallYellowPaint.setColor(0xFFE1D745);
		smallYellowPaint.setTextSize(smallSize);
		
		// With a 480x800 screen, a top bar of 60 and u=6, this gives left 6, top 66, width 468 and
		// height 728.
		left = Math.round(u);
		top = Math.round(topMargin+u);
		width = Math.round(screenWidth - u*2);
		height = Math.round(screenHeight - u*2 - topMargin);

		bounds = new RectF(left, top, left+width, top+height);
		
		// createAnimations must run before hide, because hide starts hideAnimation.
		createAnimations();
		hide();
	}

	/**
	 * Dismiss overlay.
	 */
	protected void dismiss(){
		hide();
	}
	
	/**
	 * Dismiss and redraw the overlay if visible.
	 */
	public void refreshIfVisible(){
		if(visible){
			dismiss();
			invalidate();
		}		
	}

	/**
	 * Draw the view to the root canvas unless not visible.
	 */
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		if(visible){
			// The corner radii are a fixed 20 pixels and do not scale with the unit.
			canvas.drawRoundRect(bounds, 20, 20, backgroundPaint);
			onDrawOverlay(canvas);
		}
	}

	/**
	 * Called by initLayout to create show/hide transient animations.
	 */
	protected void createAnimations() {
		// Slides in from the left
		showAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, -screenWidth,
				Animation.ABSOLUTE, unitSize,
				Animation.ABSOLUTE, topMargin + unitSize,
				Animation.ABSOLUTE, topMargin + unitSize
		);
		// Both animations move only horizontally, between -screenWidth and one unit from the left
		// edge, and last 2500 ms. initialize sizes them from this overlay's width and height and
		// from the screen size.
		showAnimation.setDuration(2500);
		showAnimation.initialize(width, height, screenWidth, screenHeight);

		// Slides out to the left
		hideAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, unitSize,
				Animation.ABSOLUTE, -screenWidth,
				Animation.ABSOLUTE, topMargin + unitSize,
				Animation.ABSOLUTE, topMargin + unitSize
		);
		hideAnimation.setDuration(2500);
		hideAnimation.initialize(width, height, screenWidth, screenHeight);
	}

	/**
	 * Hide the view.
	 */
	protected void hide() {
		visible = false;
		// The flag is read only in draw and onTouchEvent, so the screen changes only once the view
		// is invalidated.
		hideAnimation.start();
	}

	/**
	 * Show the view.
	 */
	protected void show() {
		visible = true;
		showAnimation.start();
	}

	/**
	 * While the overlay is visible, every event is consumed. In game phase 2
	 * the event is passed to <code>onOverlayTouch</code>; an unhandled
	 * touch-down dismisses the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false while hidden lets the touch reach the views beneath.
		if (!visible) {
			return false;
		} else if (game.phase != 2) {
			return true;
		}
        // Move and up events that onOverlayTouch rejects are still consumed, but they do not
        // dismiss the overlay.
        if(!onOverlayTouch(e) && e.getAction() == MotionEvent.ACTION_DOWN){
        	dismiss();
    		invalidate();
        }
        return true;
	}
}

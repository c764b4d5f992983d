package com.cyrarix.elementdefense.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.game.GameStateThread;
import com.cyrarix.elementdefense.game.GameThread;
import com.cyrarix.elementdefense.game.GameUiHandler;
import com.cyrarix.elementdefense.game.SaveGameThread;
import com.cyrarix.elementdefense.lite.R;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = GameView.class.getName();

    private GameThread renderThread;
    private GameStateThread gameThread;
    private SaveGameThread saveThread;

    private GameUiHandler uiHandler;

    protected Context context;
    protected SurfaceHolder holder;
    /**
     * paused only tracks changes made through pauseGame and resumeGame.
     */
    protected boolean paused;
	
	/**
	 * Both threads are built here. stopThreads nulls them, and the getters rebuild them when the
	 * surface is created again.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		//create/get the surface on which to draw the image and the context (for image loading)
		initSurface();

        //create the render thread
		uiHandler = new GameUiHandler();
        renderThread = new GameThread(holder, context, uiHandler);

		//create the game thread
		gameThread = new GameStateThread(holder, context, uiHandler, renderThread);
    }

    /**
     * getWidth and getHeight are only meaningful after layout; this runs from surfaceCreated.
     */
    private void applyScreenScale() {
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        //read the density the drawables were loaded for
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			
        int density = bmp.getDensity();
        // Integer division: 120, 160 and 240 divide exactly into 3, 4 and 6. Other densities are
        // rounded instead, so 260 gives 7 rather than 6.
        int cellSize = density / 40;
        if(density != 120 && density != 160 && density != 240) {
            cellSize = Math.round((float) density / 40f);
        }
        // The bitmap is decoded only to read its density.
        bmp.recycle();
        
        //tell the threads about the screen sizes
        renderThread.setViewWidth(screenWidth);
        renderThread.setViewHeight(screenHeight);
        renderThread.setDensity(density);
        renderThread.setUnit(cellSize);

        gameThread.setScreenWidth(screenWidth);
        gameThread.setScreenHeight(screenHeight);
        gameThread.setDensity(density);
        gameThread.setCellSize(cellSize);
    }
    
    //get the surface on which to draw the image and the context (for image loading)
  	public void initSurface(){
  		holder = getHolder();
  		holder.addCallback(this);
  		context = this.getContext();
  		setFocusable(true);
  	}
  	
	public void setFastForward(boolean isFastForwarded){
		gameThread.setFastForward(isFastForwarded);
	}
	
	/**
	 * If there is no rendering thread, create it lazily.
	 * 
	 * @return the (new) rendering thread
	 */
	public GameThread getRenderThread() {
		if (renderThread == null) {
			renderThread = new GameThread(holder, context, uiHandler);
		}
		return renderThread;
	}
    
    public void shutdownSound(){
    	getGameThread().pause();
    }

	public SaveGameThread getSaveThread() {
		return saveThread;
	}
	
	/**
	 * If there is no game thread, create it lazily.
	 * 
	 * @return the (new) game thread
	 */
	public GameStateThread getGameThread() {
		if (gameThread == null) {
			gameThread = new GameStateThread(holder, context, uiHandler, getRenderThread());
		}
		return gameThread;
	}

    /**
     * Stops the path timer and both threads, waits for them to finish and releases them.
     */
    public void stopThreads(){
    	if(renderThread != null){
    		//Stop the game loop - force thread to finish processing and halt
			try{
				if(gameThread.getPathTask() != null){
					gameThread.getPathTask().stop();
				}
				if(gameThread.getPathTimer() != null) {
					gameThread.getPathTimer().cancel();
					gameThread.getPathTimer().purge();
				}
	    		// Both flags are cleared before the joins, so each loop can end while the other is
	    		// being waited on.
	    		gameThread.setRunning(false);
                renderThread.setRunning(false);

	    		gameThread.join();
                renderThread.join();
                // Released only after join, once the render loop has ended.
                renderThread.release();

                // Nulled so the getters build new threads, since a finished Thread cannot be
                // started again.
                gameThread = null;
                renderThread = null;
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
    }
    
    public void createSaveThread(){
    	saveThread = new SaveGameThread(getContext(), ((GameActivity) context).getMapId());
    }

    public void onBackPressed() {
        if(renderThread != null) {
            renderThread.onBackPressed();
        }
    }

    public void pauseGame(){
    	gameThread.pauseGame();
    	paused = true;
    }

    public void resumeGame(){
    	gameThread.resumeGame();
    	paused = false;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void togglePause() {
        if(paused) {
            resumeGame();
        } else {
            pauseGame();
        }
    }

    public void resetGame(){
    	gameThread.relaunchGame();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event){
		return renderThread.onTouch(event);
	}

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        setKeepScreenOn(true);
        // The getters rebuild threads that stopThreads cleared, because each Thread can be started
        // only once.
        renderThread = getRenderThread();
        gameThread = getGameThread();

        //pass the screen size and density to the threads
        applyScreenScale();

        //init and launch the game loop thread
        gameThread.initialize();
        renderThread.init();
        renderThread.setRunning(true);
        gameThread.setRunning(true);
        renderThread.start();
        gameThread.start();

        //create the save thread for the current game
        createSaveThread();
	}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Nothing here stops the threads; that is left to stopThreads.
        setKeepScreenOn(false);
    }
}

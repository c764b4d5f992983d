/*
 * Draws the scrolled tower-defense board, its sprites and its controls onto a SurfaceHolder from a
 * dedicated thread, and turns touches and back presses into calls on the game object. run() idles
 * until needsRedraw is set, then locks the canvas and calls drawFrame. drawFrame layers the board,
 * path hints, cell contents row by row, decorations, floating texts, dragon, HUD and side panel.
 * Touch handlers update touchMode, the drag point and the scroll offsets that the next frame
 * reads. The size and density setters must run before init, which builds paints and layout from
 * them; prepareLevel follows init, and release recycles the bitmap maps.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.data.ElementCatalog;
import com.cyrarix.elementdefense.geometry.FloatPoint;
import com.cyrarix.elementdefense.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Touch and back handlers are called from outside this thread while run() draws, so they share
 * touchX, touchY, touchMode and the scroll fields with it; only running and needsRedraw are
 * volatile.
 */
public class GameThread extends Thread {

	////////////////////////////////////////////////////////////////////////////////
	//  Constants
	//------------------------------------------------------------------------------

	private static final String LOG_TAG = GameThread.class.getName();

	////////////////////////////////////////////////////////////////////////////////
	//  Members
	//------------------------------------------------------------------------------

	/** pass-thru reference to the ui handler that started this thread */
	protected GameUiHandler		host;
	/** the surface that drawing is performed on */
	protected SurfaceHolder 	surfaceHolder;
	/** application context */
	protected Context 			context;
	/** convenience reference application resources, cached for speed */
	protected Resources 		resources;
	/** convenience reference application package name, cached for speed */
	protected String 			packageName;
	/** the draw loop runs while this flag is set */
	protected volatile boolean 	running;
	/** set when a new frame should be drawn */
	public volatile boolean 	needsRedraw;

	/** canvas locked for the current frame */
	protected Canvas 			canvas;
	/** text paint cached for speed */
	protected Paint 			textPaint;

	/** stroked text paint cached for speed */
	protected Paint 			strokedTextPaint;
	/** background color cached for speed */
	protected Paint 			backgroundPaint;

	/**
	 * Filled by initPaints: textSize is round(density / 10), so density 160 gives 16, and
	 * smallTextSize is unit / 3 below it, which is 13 for unit 10.
	 */
	int textSize;
	int smallTextSize;

	/**
	 * View size in pixels; setViewWidth and setViewHeight must run before init, because
	 * computeLayout and computeControlLayout place every panel and button from these.
	 */
	protected int 				viewWidth;
	protected int 				viewHeight;
	/**
	 * Screen density, used for the text size in initPaints and for the ScreenScaler that spaces
	 * the HUD icons.
	 */
	protected int 				density;
	/**
	 * Base layout size in pixels; sizes, margins, stroke widths and offsets across layout and
	 * drawing are multiples of it, so a zero unit collapses most of the interface.
	 */
	protected int 				unit;

	/**
	 * Texts drawn above the board; prepareLevel creates the list once, and drawFrame moves each
	 * text up and removes it after its sixth drawn frame.
	 */
	ArrayList floatingTexts;
	/**
	 * Board tiles, scroll position, gold, wave and player live in gameState; game supplies phase,
	 * grid size, costs and the actions that touches trigger.
	 */
	GameState gameState;
	GameStateThread game;

	// touch handling: 0 scrolls the board, 1 drags a tower or special, 2 tower view open
	int touchMode;
	/**
	 * Set once a touch strays more than 10 px from its down point; onTouchUp then treats the
	 * gesture as a drag rather than a tap, and clears the flag.
	 */
	boolean touchMoved;
	/**
	 * Millisecond timestamps for the double-press exit in onBackPressed: backPressTime is the
	 * current press and lastBackPress the press that last showed exitToast.
	 */
	long backPressTime;
	long lastBackPress;
	long toastTime;
	Toast exitToast;

	// splash shown while the game is not running
	boolean showSplash;
	Bitmap splashBitmap;
	int splashX;
	int splashY;

	// board scrolling
	int scrollX;
	/**
	 * Together with scrollX, the local scroll used while dragging the board; scrollY excludes the
	 * top bar, so gameState.scrollY equals scrollY + topBarHeight after onTouchMove or syncScroll.
	 */
	int scrollY;
	int boardWidth;
	int boardHeight;
	/**
	 * Copied from gameState.scrollX and scrollY at the start of each drawn frame; every board
	 * coordinate is offset by them, and findCell subtracts them to map a screen point to the
	 * board.
	 */
	int originX;
	int originY;
	/**
	 * Offset subtracted from the finger position when dragging a tower or the special, so the
	 * targeted cell sits this far from the touch; init sets it to zero across and ten units up.
	 */
	int dragOffsetX;
	int dragOffsetY;
	private int touchX;
	private int touchY;
	// where the current touch went down; touchX and touchY follow the finger
	private int downX;
	private int downY;
	/**
	 * Scroll clamp range from initScrollBounds, from minus the board's overflow up to zero.
	 * Example: a 1200 px wide board in an 800 px view gives minScrollX -400, so scrollX stays
	 * within -400..0.
	 */
	private int minScrollX;
	private int minScrollY;
	private int maxScrollX;
	private int maxScrollY;

	/**
	 * Span of the short neighbour lines drawn by drawGridCell: two cells either side of the
	 * target, clamped to 0..lastCol or 0..lastRow.
	 */
	private int highlightColStart;
	private int highlightColEnd;
	private int highlightRowStart;
	private int highlightRowEnd;

	TowerSprites towerSprites;
	TowerTable towerTable;

	/**
	 * Index of the last grid row and column. Tower and creep bitmaps stored under lastRow are the
	 * originals; sprites in any other row are scaled copies made from them.
	 */
	int lastRow;
	int lastCol;

	// side panel layout
	int topBarHeight;
	/**
	 * panelX is the left edge of the button column, buttonY0..buttonY2 are the tops of the three
	 * element buttons, and panelBottom is the end of their panel; all come from computeLayout.
	 */
	int panelX;
	int panelY;
	int panelBottom;
	int buttonY0;
	int buttonY1;
	int buttonY2;
	private int panelWidth;
	private RectF panelRect;
	private int buttonX;
	int buttonSize;
	/**
	 * Cost label positions and texts for the three element buttons; the labels read
	 * TowerCosts.costs, while the dimming in drawFrame compares against game.getTowerCost.
	 */
	float costTextX;
	float costTextY0;
	float costTextY1;
	float costTextY2;
	String costLabel0;
	String costLabel1;
	String costLabel2;
	/**
	 * Special button panel, placed half a unit below the element panel; the special count is drawn
	 * right-aligned one unit from the right edge.
	 */
	int specialPanelY;
	int specialButtonY;
	RectF specialPanelRect;
	int specialCountX;
	int specialCountY;

	// top bar layout
	int hudTextY;
	int hudIconY;
	int livesIconX;
	int livesTextX;
	int levelTextX;
	int waveIconX;
	int waveTextX;
	int cashIconX;
	int cashTextX;
	int hintTextX;

	// control button layout
	int controlTouchTop;
	int controlTouchRight;
	int controlButtonX;
	int controlButtonY;

	/**
	 * Costs of element ids 10, 12 and 14 from initCosts; drawFrame dims a button while
	 * gameState.difficulty is below its cost.
	 */
	int elementCost0;
	int elementCost1;
	int elementCost2;

	/**
	 * True while the current drag places the special rather than a tower; it switches drawGridCell
	 * to a 3x3 block and onTouchUp to moveDragonToCell.
	 */
	boolean placingSpecial;
	/**
	 * Element id chosen on touch down: 10, 12 or 14 for the three buttons, and -1 when a press in
	 * the button column misses them.
	 */
	private int selectedElement;

	Paint cellPaint;
	Paint overlayFillPaint;
	Paint unbuildablePaint;
	Paint buildablePaint;
	Paint dimPaint;
	Paint goldTextPaint;
	Paint labelPaint;
	Paint rightTextPaint;
	Paint gridStrokePaint;
	Paint crosshairPaint;
	Paint attackTrailPaint;
	Paint greenPaint;
	Paint yellowPaint;
	Paint redTextPaint;
	Paint attackLinePaint;
	Paint ringPaint0;
	Paint ringPaint1;
	Paint ringPaint2;
	Paint tintPaint;
	Paint slowTintPaint;
	Paint poisonTintPaint;
	Paint frozenTintPaint;

	int[] highlightColors;
	int attackOffset;
	Path scratchPath;
	Path linePath;
	/**
	 * Frame sizes indexed by sprite number; drawComboTower uses them to offset the pieces keyed
	 * key2(5, n) from the tile anchors.
	 */
	int[] frameWidths;
	int[] frameHeights;

	Bitmap boardBitmap;
	ArrayList decorations;
	ScaledSprite currentDecoration;
	Bitmap elementButton0;
	Bitmap elementButton1;
	Bitmap elementButton2;
	Bitmap specialButton;
	Bitmap livesIcon;
	Bitmap waveIcon;
	Bitmap cashIcon;
	Bitmap arrowLeft;
	Bitmap arrowRight;
	Bitmap arrowUp;
	int arrowLeftWidth;
	int arrowLeftHeight;
	int arrowRightWidth;
	int arrowRightHeight;
	int arrowUpWidth;
	int arrowUpHeight;
	Bitmap breathBitmap;
	Bitmap controlBitmap;
	Bitmap controlActiveBitmap;
	Bitmap creepBitmap;
	Bitmap[] dragonFrames;
	String levelLabel;

	// hit marker animation
	Tower targetTower;
	/**
	 * Hit marker state: markerFrame 0..7 selects the jitter offset, and markerTick counts draws
	 * within one frame, as traced in drawTargetMarker.
	 */
	int markerFrame;
	int markerTick;
	float thinStrokeWidth;

	/**
	 * Bitmap caches keyed by ints built with Creep.encodeId, Tower.makeKey and TowerState keys;
	 * release recycles every entry.
	 */
	HashMap creepBitmaps;
	HashMap towerBitmaps;
	HashMap attackBitmaps;

	TowerView towerView;
	ElementalSelectView elementalSelectView;
	WavePreviewView wavePreviewView;
	GameBitmapLoader bitmapLoader;

	// per frame iteration state
	private int creepIndex;
	private int rowIndex;
	private int reverseRowIndex;
	private int colIndex;
	private int attackIndex;
	private Cell currentCell;
	private Creep currentCreep;
	private Tower currentTower;
	private TowerState currentAttack;
	private int creepKey;
	private int creepState;
	private FloatingText currentText;
	private int towerLevel;
	private int towerVariant;
	private int towerKey;

	/**
	 * Names the thread with the current time and registers itself as host.gameThread, so host must
	 * be non-null; the resources and package name are cached from context here.
	 */
	public GameThread(SurfaceHolder surfaceHolder, Context context, GameUiHandler host) {
		super("GameThread-" + System.currentTimeMillis());
		this.surfaceHolder = surfaceHolder;
		this.host = host;
		this.host.gameThread = this;
		// cache handles to our key sources
		this.context = context;
		resources = this.context.getResources();
		packageName = this.context.getPackageName();
	}
	
	/**
	 * Strokes one piece of currentAttack's point list into linePath: index 0 joins points 0-1, 1
	 * joins 1-2-3, 2 joins 3-4, 3 joins 4-5 and 4 joins 5-6. When the list is too short, for
	 * example three points with index 1, the path stays empty after reset and nothing shows; any
	 * other index also draws nothing.
	 */
	private void drawRouteSegment(int index, Paint paint) {
		
		linePath.reset();
		
		if (index == 0 && currentAttack.points.size() > 1) {
			linePath.moveTo(originX + ((FloatPoint) currentAttack.points.get(0)).x, ((FloatPoint) currentAttack.points.get(0)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(1)).x, ((FloatPoint) currentAttack.points.get(1)).y + originY);
		} else if (index == 1 && currentAttack.points.size() > 3) {
			linePath.moveTo(originX + ((FloatPoint) currentAttack.points.get(1)).x, ((FloatPoint) currentAttack.points.get(1)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(2)).x, ((FloatPoint) currentAttack.points.get(2)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(3)).x, ((FloatPoint) currentAttack.points.get(3)).y + originY);
		} else if (index == 2 && currentAttack.points.size() > 4) {
			linePath.moveTo(originX + ((FloatPoint) currentAttack.points.get(3)).x, ((FloatPoint) currentAttack.points.get(3)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(4)).x, ((FloatPoint) currentAttack.points.get(4)).y + originY);
		} else if (index == 3 && currentAttack.points.size() > 5) {
			linePath.moveTo(originX + ((FloatPoint) currentAttack.points.get(4)).x, ((FloatPoint) currentAttack.points.get(4)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(5)).x, ((FloatPoint) currentAttack.points.get(5)).y + originY);
		} else if (index == 4 && currentAttack.points.size() > 6) {
			linePath.moveTo(originX + ((FloatPoint) currentAttack.points.get(5)).x, ((FloatPoint) currentAttack.points.get(5)).y + originY);
			linePath.lineTo(originX + ((FloatPoint) currentAttack.points.get(6)).x, ((FloatPoint) currentAttack.points.get(6)).y + originY);
		}
		
		canvas.drawPath(linePath, paint);
		
	}
	
	/**
	 * Draws the attacks stored in one cell in two passes: drawFrame calls drawOrder 0 before the
	 * cell's tower and creeps and drawOrder 1 after them, so an attack can appear behind or in
	 * front. Any exception silently ends this cell's pass, and the pending attack is handled only
	 * in pass 1.
	 */
	private void drawAttacks(Cell gameCell, int drawOrder) {

		try {

			attackIndex = 0;

			while (attackIndex < gameCell.attacks.size()) {

				currentAttack = (TowerState) gameCell.attacks.get(attackIndex);

				// An attack with column 0 logs an error and abandons all remaining attacks in the
				// cell for this pass.
				if (currentAttack.column == 0) {
					Log.e(LOG_TAG, "gameCell.attacks contained idle attacks");
					return;
				}

				// baseLevel 2 attacks: in pass 0, type 5 draws the combo tower and a flying attack
				// draws its impact bitmap at the trail point; in pass 1, types 6 and 7 draw rings,
				// type 5 calls drawPlaceholder, and the others draw their bitmap at (range, speed
				// - height).
				if (currentAttack.baseLevel == 2) {

					if (drawOrder == 0) {
						if (currentAttack.type == 5) {
							drawComboTower(currentAttack);
						} else if (currentAttack.flying) {
							canvas.drawBitmap(getAttackBitmap(gameCell.kind, currentAttack, true),
									originX + currentAttack.trailX,
									originY + currentAttack.trailY - currentAttack.height,
									null);
						}
					}

					if (drawOrder == 1) {
						if (currentAttack.type == 6 || currentAttack.type == 7) {
							drawElementalRings(currentAttack);
						} else if (currentAttack.type == 5) {
							drawPlaceholder(currentAttack);
						} else {
							canvas.drawBitmap(getAttackBitmap(gameCell.kind, currentAttack, false),
									originX + currentAttack.range,
									originY + currentAttack.speed - currentAttack.height,
									null);
						}
					}

				} else
				if (currentAttack.baseLevel == 1) {

					// baseLevel 1 attacks are drawn in only one pass, chosen by comparing speed,
					// used as the y position, with the tile's centerY: above the centre goes in
					// pass 0, below it in pass 1. Example: with centerY 120, speed 100 draws
					// behind the tower, and speed exactly 120 draws in neither pass.
					if (drawOrder == 0) {
						if (currentAttack.speed < currentAttack.tile.centerY) {
							if (currentAttack.type == 12 || currentAttack.type == 13) {
								drawAttackLine(currentAttack);
							} else
							if (currentAttack.type == 4) {
								drawAttackTrail(currentAttack);
							} else {
								canvas.drawBitmap(getAttackBitmap(gameCell.kind, currentAttack, false),
										originX + currentAttack.range,
										originY + currentAttack.speed - currentAttack.height,
										null);
							}
						}
					} else
					if (currentAttack.speed > currentAttack.tile.centerY) {
						if (currentAttack.type == 12 || currentAttack.type == 13) {
							drawAttackLine(currentAttack);
						} else
						if (currentAttack.type == 4) {
							drawAttackTrail(currentAttack);
						} else {
							canvas.drawBitmap(getAttackBitmap(gameCell.kind, currentAttack, false),
									originX + currentAttack.range,
									originY + currentAttack.speed - currentAttack.height,
									null);
						}
					}

				}

				attackIndex++;
			}

		// handle pending attack
		if (gameCell.pendingAttack > -1 && drawOrder == 1) {

			// The pending attack bitmap is skipped when pathState is 2; its offsets come from
			// towerTable.dxMap and dyMap, relative to laneX and centerY.
			if (gameCell.pathState != 2) {
				canvas.drawBitmap((Bitmap)
								attackBitmaps.get(TowerState.key2(2, gameCell.pendingAttack)),
						originX + gameCell.laneX +
								((Integer) towerTable.dxMap.get(TowerState.key3(2, 0, gameCell.pendingAttack))),
						originY + gameCell.centerY +
								((Integer) towerTable.dyMap.get(TowerState.key3(2, 0, gameCell.pendingAttack))),
						null);
			}
			// After each pass-1 visit the field takes player.moveSpeed, so the next frame draws it
			// again only if that value is above -1.
			gameCell.pendingAttack = gameState.player.moveSpeed;
		}

		} catch (Exception e) {}
	}
	
	private void drawPathArrow(PathPoint pathPoint, boolean isEntry) {
		
		// pathPoint.row and col must index gameState.tiles; a side other than 2, 6 or 0 draws
		// nothing.
		Cell gameCell = gameState.tiles[pathPoint.row][pathPoint.col];
		
	  	// Kind 2 uses the right arrow and kind 6 the left arrow, at the cell's left edge for an
	  	// entry hint or its right edge for an exit hint. Kind 0 draws an up arrow for exits only.
	  	if (pathPoint.side == 2) {
			if (isEntry) {
				canvas.drawBitmap(arrowRight,
						originX + gameCell.leftX,
						originY + gameCell.centerY - arrowRightHeight / 2,
						null);
			} else {
				canvas.drawBitmap(arrowRight,
						originX + gameCell.right - arrowRightWidth,
						originY + gameCell.centerY - arrowRightHeight / 2,
						null);
			}
		} else
		if (pathPoint.side == 6) {
			if (isEntry) {
				canvas.drawBitmap(arrowLeft,
						originX + gameCell.leftX,
						originY + gameCell.centerY - arrowRightHeight / 2,
						null);
			} else {
				canvas.drawBitmap(arrowLeft,
						originX + gameCell.right - arrowLeftWidth,
						originY + gameCell.centerY - arrowRightHeight / 2,
						null);
			}
		} else
		if (pathPoint.side == 0 && !isEntry) {
			canvas.drawBitmap(arrowUp,
					originX + gameCell.laneX - arrowUpWidth / 2,
					originY + gameCell.topY,
					null);
		}
		
	}
	
	/**
	 * Used for attack types 12 and 13: a straight line from the attack point (range, speed) to its
	 * trail point, with both ends lifted by height.
	 */
	private void drawAttackLine(TowerState gameTower) {
		
		canvas.drawLine(originX + gameTower.range,
				originY + gameTower.speed - gameTower.height,
				originX + gameTower.trailX,
				originY + gameTower.trailY - gameTower.height,
				attackLinePaint);
		
	}
	
	private void drawDragon(Creep2 dragon) {
		
		// The breath is drawn only for moveSpeed 0 or 1. pathIndex must be a valid index into
		// dragonFrames and the creep's frame arrays.
		if (dragon.moveSpeed > -1)
		if (dragon.moveSpeed == 0 || dragon.moveSpeed == 1) {
			canvas.drawBitmap(breathBitmap,
					originX + dragon.drawX + dragon.frameWidths[dragon.pathIndex] - unit * 3,
					originY + dragon.drawY + (-dragon.pathY[dragon.pathIndex] + dragon.maxHealth) + unit * 2,
					null);
		}
		
		// The body is drawn after the breath, so it covers the breath where they overlap; it sits
		// at drawX, drawY and uses frame pathIndex.
		canvas.drawBitmap(dragonFrames[dragon.pathIndex],
					originX + dragon.drawX,
					originY + dragon.drawY,
					null);
		
	}
	
	/**
	 * Highlights the drop target while dragging. It draws full-width lines along the target row's
	 * top and bottom, full-height lines along its column's sides and short lines on the
	 * neighbouring edges. It then fills a quad for the cell or, for the special, the 3x3 block
	 * around it. row and col must be within 0..lastRow and 0..lastCol.
	 */
	private void drawGridCell(int row, int col) {
		
		Cell[][] gameCell = gameState.tiles;
		
		// draw grid cell edges
		
		canvas.drawLine(originX + gameCell[row][0].topLeftX,
				originY + gameCell[row][0].topY,
				originX + gameCell[row][(gameCell[0].length - 1)].topRightX,
				originY + gameCell[row][(gameCell[0].length - 1)].topY,
				textPaint);
				
		canvas.drawLine(originX + gameCell[row][0].bottomLeftX,
				originY + gameCell[row][0].bottomY,
				originX + gameCell[row][((gameCell[0].length - 1))].bottomRightX,
				originY + gameCell[row][((gameCell[0].length - 1))].bottomY,
				textPaint);
		
		canvas.drawLine(originX + gameCell[0][col].topLeftX,
				originY + gameCell[0][col].topY,
				originX + gameCell[gameCell.length - 1][col].bottomLeftX,
				originY + gameCell[gameCell.length - 1][col].bottomY,
				textPaint);
		
		canvas.drawLine(originX + gameCell[0][col].topRightX,
				originY + gameCell[0][col].topY,
				originX + gameCell[gameCell.length - 1][col].bottomRightX,
				originY + gameCell[gameCell.length - 1][col].bottomY,
				textPaint);
			
		// highlight nearest cells
		
		if (col - 2 < 0) {
			highlightColStart = 0;
		} else {
			highlightColStart = col - 2;
		}
		
		if (col + 2 > lastCol) {
			highlightColEnd = lastCol;
		} else {
			highlightColEnd = col + 2;
		}
		
		// The row above gets a line along its top edge and the row below along its bottom edge,
		// each spanning highlightColStart..highlightColEnd. Example: col 1 with lastCol 9 gives
		// columns 0 to 3, and row 0 has no row above.
		if (row != 0) {
			
			canvas.drawLine(originX + gameCell[row - 1][highlightColStart].topLeftX,
					originY + gameCell[row - 1][highlightColStart].topY,
					originX + gameCell[row - 1][highlightColEnd].topRightX,
					originY + gameCell[row - 1][highlightColEnd].topY,
					textPaint);
					
		}
		
		if (row != lastRow)
			canvas.drawLine(originX + gameCell[row + 1][highlightColStart].bottomLeftX,
					originY + gameCell[row + 1][highlightColStart].bottomY,
					originX + gameCell[row + 1][highlightColEnd].bottomRightX,
					originY + gameCell[row + 1][highlightColEnd].bottomY,
					textPaint);
		
		if (row - 2 < 0) {
			highlightRowStart = 0;
		} else {
			highlightRowStart = row - 2;
		}
		
		if (row + 2 > lastRow) {
			highlightRowEnd = lastRow;
		} else {
			highlightRowEnd = row + 2;
		}
		
		// Same pattern for columns: the column to the left gets a line on its left edge and the
		// column to the right on its right edge, over rows highlightRowStart..highlightRowEnd.
		if (col != 0) {
			
			canvas.drawLine(originX + gameCell[highlightRowStart][col - 1].topLeftX,
					originY + gameCell[highlightRowStart][col - 1].topY,
					originX + gameCell[highlightRowEnd][col - 1].bottomLeftX,
					originY + gameCell[highlightRowEnd][col - 1].bottomY,
					textPaint);
			
		}
		
		if (col != lastCol)
			canvas.drawLine(originX + gameCell[highlightRowStart][col + 1].topRightX,
					originY + gameCell[highlightRowStart][col + 1].topY,
					originX + gameCell[highlightRowEnd][col + 1].bottomRightX,
					originY + gameCell[highlightRowEnd][col + 1].bottomY,
					textPaint);
							
		// set the highlight cell paint
		
		if (placingSpecial) {

			cellPaint = rightTextPaint;
		
		} else {
			
			// unbuildablePaint marks a cell that can't take the selected tower: occupied, blocked,
			// or costing more than gameState.difficulty. Placing the special always uses
			// rightTextPaint.
			if (gameCell[row][col].pathState > 0 || game.blockedCells[row][col] ||
					(selectedElement >= 0 &&
					gameState.difficulty < game.getTowerCost(selectedElement))) {
				cellPaint = unbuildablePaint;
			} else {
				cellPaint = buildablePaint;
			}
		}
		
		// A new Path is built on every call; the quad is inset one pixel from the cell corners, so
		// the fill stays inside the grid lines.
		Path p = new Path();

		if (placingSpecial) {

			// The block around the special is clamped to the board. Example: row 0, col 0 gives
			// above 0, left 0, below 1 and right 1, so a 2x2 block is filled.
			int above;
			int below;
			int left;
			int right;

			if (row - 1 < 0) {
				above = 0;
			} else {
				above = row - 1;
			}

			if (col - 1 < 0) {
				left = 0;
			} else {
				left = col - 1;
			}

			if (row + 1 > lastRow) {
				below = lastRow;
			} else {
				below = row + 1;
			}

			if (col + 1 > lastCol) {
				right = lastCol;
			} else {
				right = col + 1;
			}

			p.moveTo(originX + gameCell[above][left].topLeftX + 1,
					originY + gameCell[above][left].topY + 1);
			p.lineTo(originX + gameCell[below][left].bottomLeftX + 1,
					originY + gameCell[below][left].bottomY - 1);
			p.lineTo(originX + gameCell[below][right].bottomRightX - 1,
					originY + gameCell[below][right].bottomY - 1);
			p.lineTo(originX + gameCell[above][right].topRightX - 1,
					originY + gameCell[above][right].topY + 1);

		} else {

			p.moveTo(originX + gameCell[row][col].topLeftX + 1,
					originY + gameCell[row][col].topY + 1);
			p.lineTo(originX + gameCell[row][col].bottomLeftX + 1,
					originY + gameCell[row][col].bottomY - 1);
			p.lineTo(originX + gameCell[row][col].bottomRightX - 1,
					originY + gameCell[row][col].bottomY - 1);
			p.lineTo(originX + gameCell[row][col].topRightX - 1,
					originY + gameCell[row][col].topY + 1);
			
		}
		
		p.close();
		canvas.drawPath(p, cellPaint);
		
	}
	
	/**
	 * Used for type 4: stamps the keyB bitmap at every non-null trail point, raised by height and
	 * shifted left and up by attackOffset. It then draws a line from the attack point to the trail
	 * point in attackTrailPaint.
	 */
	private void drawAttackTrail(TowerState gameTower) {
		
		for (FloatPoint loc: (ArrayList<FloatPoint>) gameTower.points)
			if (loc != null)
				canvas.drawBitmap((Bitmap) attackBitmaps.get(gameTower.keyB),
						originX + loc.x - attackOffset,
						originY + loc.y - gameTower.height - attackOffset,
						null);
		
		canvas.drawLine(originX + gameTower.range,
				originY + gameTower.speed - gameTower.height,
				originX + gameTower.trailX,
				originY + gameTower.trailY - gameTower.height,
				attackTrailPaint);
		
	}
	
	/**
	 * Each stage draws up to three route segments: the newest in ringPaint0 and older ones in
	 * ringPaint1 and ringPaint2, whose alpha falls from ff to bb to 77. Type 6 uses only segments
	 * 0 and 1 and draws nothing after stage 3; type 7 reaches segment 4 and fades out by stage 6.
	 * Example: stage 3 of type 7 draws segment 1 faintest and segment 3 brightest.
	 */
	private void drawElementalRings(TowerState gameTower) {

		if (gameTower.stage == 0) {
			drawRouteSegment(0, ringPaint0);
		} else
		if (gameTower.stage == 1) {
			drawRouteSegment(0, ringPaint1);
			drawRouteSegment(1, ringPaint0);
		} else
		if (gameTower.stage == 2) {
			drawRouteSegment(0, ringPaint2);
			drawRouteSegment(1, ringPaint1);
			if (gameTower.type == 7)
				drawRouteSegment(2, ringPaint0);
		} else
		if (gameTower.stage == 3) {
			drawRouteSegment(1, ringPaint2);
			if (gameTower.type == 7) {
				drawRouteSegment(2, ringPaint1);
				drawRouteSegment(3, ringPaint0);
			}
		} else
		if (gameTower.stage == 4) {
			if (gameTower.type == 7) {
				drawRouteSegment(2, ringPaint2);
				drawRouteSegment(3, ringPaint1);
				drawRouteSegment(4, ringPaint0);
			}
		} else
		if (gameTower.stage == 5) {
			if (gameTower.type == 7) {
				drawRouteSegment(3, ringPaint2);
				drawRouteSegment(4, ringPaint1);
			}
		} else
		if (gameTower.stage == 6) {
			if (gameTower.type == 7) {
				drawRouteSegment(4, ringPaint2);
			}
		}
	}
	
	/**
	 * Layers the type 5 animation by stage 0..7. Each stage draws several attackBitmaps entries
	 * keyed key2(5, n) at the tile's topLeftX/topY, laneX/centerY, leftX or edgeX anchors, shifted
	 * by the frameWidths and frameHeights of those frames. Frame 7 is centred over frame 6 by half
	 * their width difference on both axes. Stages outside 0..7 draw nothing.
	 */
	private void drawComboTower(TowerState gameTower) {

		if (gameTower.stage == 0) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 0)),
					originX + gameTower.tile.topLeftX + frameWidths[6] / 2f - frameWidths[0] - frameWidths[0] / 2f,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[0] - frameHeights[0],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.laneX + frameWidths[6] / 2f + frameWidths[2] / 2f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2] - frameHeights[2] / 0.6f,
					null);
		} else
		if (gameTower.stage == 1) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 0)),
					originX + gameTower.tile.topLeftX + frameWidths[6] / 2f - frameWidths[0] - frameWidths[0] / 4f,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[0] - frameHeights[0] / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.laneX + frameWidths[6] / 2f + frameWidths[2] / 4f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2] - frameHeights[0] / 1.7f,
					null);
		} else
		if (gameTower.stage == 2) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 6)),
					originX + gameTower.tile.topLeftX,
					originY + gameTower.tile.topY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 0)),
					originX + gameTower.tile.topLeftX + frameWidths[6] / 2f - frameWidths[0],
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[0],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 6)),
					originX + gameTower.tile.laneX,
					originY + gameTower.tile.centerY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.laneX + frameWidths[6] / 2f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.leftX + frameWidths[6] / 2f + frameWidths[2] / 2f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2] - frameHeights[2],
					null);
		} else
		if (gameTower.stage == 3) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 7)),
					originX + gameTower.tile.topLeftX - (frameWidths[7] - frameWidths[6]) / 2f,
					originY + gameTower.tile.topY - (frameWidths[7] - frameWidths[6]) / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 1)),
					originX + gameTower.tile.topLeftX + frameWidths[6] / 2 - frameWidths[1],
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[1],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 7)),
					originX + gameTower.tile.laneX - (frameWidths[7] - frameWidths[6]) / 2f,
					originY + gameTower.tile.centerY - (frameWidths[7] - frameWidths[6]) / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 3)),
					originX + gameTower.tile.laneX + frameWidths[6] / 2,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[3],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.leftX + frameWidths[6] / 2f + frameWidths[2] / 4f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2] - frameHeights[2] / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 4)),
					originX + gameTower.tile.edgeX + frameWidths[6] / 2f + frameWidths[4] / 2f,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[4] - frameHeights[4],
					null);
		} else
		if (gameTower.stage == 4) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 8)),
					originX + gameTower.tile.topLeftX,
					originY + gameTower.tile.topY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 8)),
					originX + gameTower.tile.laneX,
					originY + gameTower.tile.centerY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 6)),
					originX + gameTower.tile.leftX,
					originY + gameTower.tile.centerY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 2)),
					originX + gameTower.tile.leftX + frameWidths[6] / 2f,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[2],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 4)),
					originX + gameTower.tile.edgeX + frameWidths[6] / 2f + frameWidths[4] / 4f,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[4] - frameHeights[4] / 2f,
					null);
		} else
		if (gameTower.stage == 5) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 7)),
					originX + gameTower.tile.leftX - (frameWidths[7] - frameWidths[6]) / 2f,
					originY + gameTower.tile.centerY - (frameWidths[7] - frameWidths[6]) / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 3)),
					originX + gameTower.tile.leftX + frameWidths[6] / 2,
					originY + gameTower.tile.centerY + frameHeights[6] / 2f - frameHeights[3],
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 6)),
					originX + gameTower.tile.edgeX,
					originY + gameTower.tile.topY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 4)),
					originX + gameTower.tile.edgeX + frameWidths[6] / 2f,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[4],
					null);
		} else
		if (gameTower.stage == 6) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 8)),
					originX + gameTower.tile.leftX,
					originY + gameTower.tile.centerY,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 7)),
					originX + gameTower.tile.edgeX - (frameWidths[7] - frameWidths[6]) / 2f,
					originY + gameTower.tile.topY - (frameWidths[7] - frameWidths[6]) / 2f,
					null);
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 5)),
					originX + gameTower.tile.edgeX + frameWidths[6] / 2,
					originY + gameTower.tile.topY + frameHeights[6] / 2f - frameHeights[5],
					null);
		} else
		if (gameTower.stage == 7) {
			canvas.drawBitmap((Bitmap) attackBitmaps.get(
					TowerState.key2(5, 8)),
					originX + gameTower.tile.edgeX,
					originY + gameTower.tile.topY,
					null);
		}
		
	}
	
	private void drawPlaceholder(TowerState gameTower) {
		
		if (gameTower.stage != 0 && gameTower.stage != 1 && gameTower.stage != 2 && gameTower.stage != 3) {
			int stage = gameTower.stage;
		}
		
	}

	/**
	 * Builds every Paint from density and unit, so setDensity and setUnit must run first. Stroke
	 * widths scale with unit, for example 3 units for the crosshair and 2 for the trail; the red,
	 * gold, label and right-aligned text paints are not anti-aliased.
	 */
	private void initPaints() {

		// String text for writing to canvas
		textSize = Math.round(density / 40f * 4f);
		smallTextSize = textSize - unit / 3;

		// regular text paint
		textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		// outlined text paint
		strokedTextPaint = new Paint();
		strokedTextPaint.setColor(0xffffffff);
		strokedTextPaint.setTextSize(textSize + unit);
		strokedTextPaint.setTextAlign(Paint.Align.CENTER);
		strokedTextPaint.setStyle(Paint.Style.STROKE);
		strokedTextPaint.setAntiAlias(true);

		// background cached for speed
		backgroundPaint = new Paint();
		backgroundPaint.setColor(0xff000000);
		
		overlayFillPaint = new Paint();
		overlayFillPaint.setColor(0xcc000000);

		// cell highlight paints
		unbuildablePaint = new Paint();
		unbuildablePaint.setColor(0x99ae0000);
		buildablePaint = new Paint();
		buildablePaint.setColor(0x9900ba04);
		dimPaint = new Paint();
		dimPaint.setColor(0x44000000);
		greenPaint = new Paint();
		greenPaint.setColor(0xff00ff00);
		yellowPaint = new Paint();
		yellowPaint.setColor(0xffffe505);
		
		// red text cached for speed
		redTextPaint = new Paint();
		redTextPaint.setColor(0xffbc0f01);
		redTextPaint.setTextSize(textSize);

		// grid path border color
		gridStrokePaint = new Paint();
		gridStrokePaint.setColor(0xffcccccc);
		gridStrokePaint.setStyle(Paint.Style.STROKE);
		gridStrokePaint.setAntiAlias(true);
		gridStrokePaint.setStrokeWidth(1.5f);

		attackLinePaint = new Paint();
		attackLinePaint.setColor(0xff2f0f00);
		attackLinePaint.setStyle(Paint.Style.STROKE);
		attackLinePaint.setStrokeWidth(2);

		// player status text paint
		goldTextPaint = new Paint();
		goldTextPaint.setColor(0xffe1d745);
		goldTextPaint.setTextSize(textSize);
		
		labelPaint = new Paint();
		labelPaint.setColor(0xffe1d745);
		labelPaint.setTextSize(smallTextSize);

		rightTextPaint = new Paint();
		rightTextPaint.setColor(0xffc76a1c);
		rightTextPaint.setTextSize(smallTextSize);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);

		// hit marker lines
		crosshairPaint = new Paint();
		crosshairPaint.setColor(0x33fff002);
		crosshairPaint.setStyle(Paint.Style.STROKE);
		crosshairPaint.setStrokeWidth(unit * 3);

		// line graphic paint
		attackTrailPaint = new Paint();
		attackTrailPaint.setColor(0x33145ed7);
		attackTrailPaint.setStyle(Paint.Style.STROKE);
		attackTrailPaint.setAntiAlias(true);
		attackTrailPaint.setStrokeWidth(unit * 2);

		// color for regular frames
		tintPaint = new Paint();

		// tint color for slowed
		slowTintPaint = new Paint();
		// Each tint paint carries a LightingColorFilter that multiplies every sprite pixel's RGB
		// by the given colour before adding the second argument.
		slowTintPaint.setColorFilter(new LightingColorFilter(0xff8dd1e6, 1));
		slowTintPaint.setColor(0xff8dd1e6);
		
		// tint color for poisoned
		poisonTintPaint = new Paint();
		poisonTintPaint.setColorFilter(new LightingColorFilter(0xff4d9855, 1));
		poisonTintPaint.setColor(0xff4d9855);
		
		// tint color for frozen
		frozenTintPaint = new Paint();
		frozenTintPaint.setColorFilter(new LightingColorFilter(0xff000000, 1));
		frozenTintPaint.setColor(0xff555555);

		// ring paints, fading outwards
		ringPaint0 = new Paint();
		ringPaint0.setColor(0xffffffff);
		ringPaint0.setAntiAlias(true);
		ringPaint0.setStyle(Paint.Style.STROKE);
		ringPaint0.setStrokeWidth((float) unit / 2);

		ringPaint1 = new Paint();
		ringPaint1.setColor(0xbbffffff);
		ringPaint1.setAntiAlias(true);
		ringPaint1.setStyle(Paint.Style.STROKE);
		ringPaint1.setStrokeWidth((float) unit / 2);

		ringPaint2 = new Paint();
		ringPaint2.setColor(0x77ffffff);
		ringPaint2.setAntiAlias(true);
		ringPaint2.setStyle(Paint.Style.STROKE);
		ringPaint2.setStrokeWidth((float) unit / 2);
		
	}

	/**
	 * Reads the grid bounds and the level label, and finds and attaches elementalSelectView only
	 * when game.randomElementals is false; otherwise the field can stay null, which onBackPressed
	 * allows for.
	 */
	private void initViews() {

		updateBoardBounds();
		updateLevelLabel();

		if (!game.randomElementals) {

			elementalSelectView = (ElementalSelectView) ((GameActivity) context).findViewById(R.id.elementalSelectView);
			elementalSelectView.attachLayout(this);

		}

	}

	/**
	 * Element ids 10, 12 and 14 match the three buttons that onTouchDown maps to selectedElement.
	 */
	private void initCosts() {

		elementCost0 = game.getTowerCost(10);
		elementCost1 = game.getTowerCost(12);
		elementCost2 = game.getTowerCost(14);

	}

	////////////////////////////////////////////////////////////////////////////////
	//  Game Layout
	//----------------------------------------------------------------------------

	private void computeLayout() {

		// Worked layout for unit 10 and an 800 px tall view: top bar 40, buttons 150 high, button
		// width 130, margin 20 and panel width 150, so panelX = viewWidth - 150.
		topBarHeight = unit * 4;
		buttonSize = unit * 15;
		int buttonWidth = unit * 13;
		int margin = unit * 2;
		panelWidth = buttonWidth + margin;
		panelX = viewWidth - panelWidth;

		// element panel, vertically centered together with the special panel below it
		int panelHeight = buttonSize * 3 + margin * 4;
		int panelGap = unit / 2;
		int specialPanelHeight = buttonSize + margin * 2 + panelGap;
		// The element and special panels together are centred in the space below the top bar.
		// Example: panelHeight 530 and specialPanelHeight 195 give (800 - 40 - 530 - 195) / 2 + 40
		// = 57.
		panelY = (viewHeight - topBarHeight - panelHeight - specialPanelHeight) / 2 + topBarHeight;
		// The rect ends buttonWidth past the right screen edge, so only its left corners show
		// rounded when drawn with drawRoundRect.
		panelRect = new RectF(panelX, panelY, viewWidth + buttonWidth, panelY + panelHeight);

		buttonX = panelX + margin;
		buttonY0 = panelY + margin;
		// With panelY 57, the button tops are 77, 247 and 417, and panelBottom is 587: the last
		// button's bottom plus one margin.
		buttonY1 = buttonY0 + buttonSize + margin;
		buttonY2 = buttonY1 + buttonSize + margin;
		panelBottom = panelY + panelHeight;

		int textInset = unit / 2;
		// unit / 2 truncates to zero for unit 0 or 1, so the inset is kept at one pixel or more.
		if (textInset == 0) {
			textInset = 1;
		}

		costTextX = buttonX + textInset;
		costTextY0 = buttonY0 + unit * 2.7f + textInset;
		costTextY1 = buttonY1 + unit * 2.7f + textInset;
		costTextY2 = buttonY2 + unit * 2.7f + textInset;
		// The labels are fixed strings from the TowerCosts table, built once here and reused every
		// frame.
		costLabel0 = String.valueOf(TowerCosts.costs[10]);
		costLabel1 = String.valueOf(TowerCosts.costs[12]);
		costLabel2 = String.valueOf(TowerCosts.costs[14]);

		// The special panel starts panelGap below the element panel: with the numbers above,
		// specialPanelY = 587 + 5 = 592, and its button top is 612.
		specialPanelY = panelHeight + panelY + panelGap;
		specialButtonY = margin + specialPanelY;
		specialPanelRect = new RectF(panelX, specialPanelY, buttonWidth + viewWidth, specialPanelHeight + specialPanelY);
		specialCountX = viewWidth - unit;
		specialCountY = specialButtonY + buttonSize - textInset;

		// top bar positions
		ScreenScaler metrics = new ScreenScaler(lastRow, density);
		// HUD slots sit relative to the centre. For viewWidth 800, hudSpacing 100 puts the level
		// text at 300, the wave icon at 500 and the cash icon at 700. Each text starts one icon
		// width after its icon, that width being the ScreenScaler value plus half a unit.
		int centerX = viewWidth / 2;
		int hudSpacing = viewWidth / 8;
		int hudIconWidth = metrics.scaleInt(18) + unit / 2;

		hudTextY = topBarHeight - unit + 1;
		hudIconY = 1;
		livesIconX = unit;
		livesTextX = livesIconX + hudIconWidth;
		levelTextX = centerX - hudSpacing;
		waveIconX = centerX + hudSpacing;
		waveTextX = waveIconX + hudIconWidth;
		cashIconX = viewWidth - hudSpacing;
		cashTextX = hudIconWidth + cashIconX;
		hintTextX = unit;

	}

	/**
	 * Places the fast-forward button at the bottom-left, one unit from both edges. For unit 10 it
	 * is 100 x 70, and the tap area covers x <= 120 and y >= viewHeight - 90, one unit beyond the
	 * button on its top and right.
	 */
	private void computeControlLayout() {

		int buttonHeight = unit * 7;
		int buttonWidth = unit * 10;

		controlButtonX = unit;
		controlButtonY = viewHeight - buttonHeight - unit;
		controlTouchRight = unit + buttonWidth + unit;
		controlTouchTop = controlButtonY - unit;

	}

	/**
	 * A new game starts with the board just under the top bar, while a loaded save keeps its
	 * stored scrollY. Example: viewHeight 800, boardHeight 1000 and topBarHeight 40 give
	 * minScrollY -240. boardWidth and boardHeight must be set before this runs.
	 */
	private void initScrollBounds() {

		if (!game.loadedFromSave) {
			gameState.scrollY = topBarHeight;
		}

		minScrollX = viewWidth - boardWidth;
		minScrollY = viewHeight - boardHeight - topBarHeight;
		maxScrollX = 0;
		maxScrollY = 0;

	}

	////////////////////////////////////////////////////////////////////////////////
	//  Drawing
	//----------------------------------------------------------------------------

	private void drawHud() {

		// The bar is painted over the board, so rows scrolled above topBarHeight are hidden.
		canvas.drawRect(0f, 0f, viewWidth, topBarHeight, backgroundPaint);

		// spawnCount 1, 2, 3, 5 or 6 shows gold beside the lives icon, the level label, the wave
		// number and difficulty beside the cash icon; spawnCount 0 shows the start hint and the
		// cash; any other value leaves the bar empty.
		if (gameState.spawnCount != 2 && gameState.spawnCount != 6 && gameState.spawnCount != 1
				&& gameState.spawnCount != 5 && gameState.spawnCount != 3) {
			if (gameState.spawnCount == 0) {
				canvas.drawText("Build your first tower to start... ", hintTextX, hudTextY, textPaint);
				canvas.drawBitmap(cashIcon, cashIconX, hudIconY, null);
				canvas.drawText(String.valueOf(gameState.difficulty), cashTextX, hudTextY, goldTextPaint);
			}
		} else {
			canvas.drawBitmap(livesIcon, livesIconX, hudIconY, null);
			canvas.drawText(String.valueOf(gameState.gold), livesTextX, hudTextY, textPaint);
			canvas.drawText(levelLabel, levelTextX, hudTextY, textPaint);
			canvas.drawBitmap(waveIcon, waveIconX, hudIconY, null);
			canvas.drawText(String.valueOf(gameState.waveNumber), waveTextX, hudTextY, textPaint);
			canvas.drawBitmap(cashIcon, cashIconX, hudIconY, null);
			canvas.drawText(String.valueOf(gameState.difficulty), cashTextX, hudTextY, goldTextPaint);
		}

	}

	/**
	 * Draws every creep in currentCell except those in state 5, each followed by its health bar;
	 * drawFrame must set currentCell first.
	 */
	private void drawCreeps() {

		creepIndex = 0;

		while (creepIndex < currentCell.creeps.size()) {

			currentCreep = (Creep) currentCell.creeps.get(creepIndex);

			if (currentCreep.state != 5) {

				// States up to 2 share key state 0; getCreepBitmap applies its own collapse for
				// the bitmap lookup.
				int state = currentCreep.state;
				if (state <= 2) {
					state = 0;
				}
				creepKey = Creep.encodeId(lastRow, currentCreep.type, currentCreep.direction, state, currentCreep.frame);

				try {
					creepBitmap = getCreepBitmap(currentCreep.cellRow, currentCreep);
					tintPaint = null;
					// A slow tint takes priority over a poison tint. Untinted creeps are drawn with a
					// null paint.
					if (currentCreep.effectsActive) {
						if (currentCreep.slowTicks > 0) {
							tintPaint = slowTintPaint;
						} else if (currentCreep.poisonTicks > 0) {
							tintPaint = poisonTintPaint;
						}
					}
					// A creep in lastRow uses the shared cached bitmap, which must stay alive; a
					// creep in any other row gets a fresh scaled copy, which is recycled right
					// after drawing.
					canvas.drawBitmap(creepBitmap,
							originX + currentCreep.drawX,
							originY + currentCreep.drawY + currentCreep.slowOffset,
							tintPaint);
					// scaled copies are created per frame
					if (currentCreep.cellRow != lastRow) {
						creepBitmap.recycle();
					}
				} catch (Exception e) {}

				// health bar
				canvas.drawRect(originX + currentCreep.barX,
						originY + currentCreep.barY,
						originX + currentCreep.barX + currentCreep.barWidth,
						originY + currentCreep.barY + unit / 2,
						backgroundPaint);
				// The bar background is a half-unit-high rect barWidth wide; the fill line runs
				// from barX + 1 to barX + barFill and is skipped at zero or negative health.
				if (currentCreep.health > 0) {
					canvas.drawLine(originX + currentCreep.barX + 1f,
							originY + currentCreep.barY + 1f,
							originX + currentCreep.barX + currentCreep.barFill,
							originY + currentCreep.barY + 1f,
							currentCreep.barPaint);
				}
			}

			creepIndex++;
		}

	}

	/**
	 * Draws currentCell's tower unless its subLevel is 4 or more. The sprite is cached on the
	 * tower and rebuilt when missing or recycled. When the computed key changes, the sprite is
	 * replaced and the old one recycled, except in lastRow, whose bitmap is the shared original.
	 */
	private void drawTower() {

		currentTower = currentCell.tower;

		if (currentTower != null) {

			towerLevel = currentTower.subLevel;
			towerVariant = currentTower.facing;
			towerKey = Tower.makeKey(rowIndex, currentTower.type, towerVariant, towerLevel);

			if (towerLevel < 4) {

				if (towerKey == currentTower.bitmapKey) {
					if (currentTower.bitmap == null) {
						currentTower.bitmap = getTowerBitmap(rowIndex, towerKey, currentTower.type, currentTower.subLevel, currentTower.facing);
						currentTower.bitmapKey = towerKey;
					} else if (currentTower.bitmap.isRecycled()) {
						currentTower.bitmap = getTowerBitmap(rowIndex, towerKey, currentTower.type, currentTower.subLevel, currentTower.facing);
						currentTower.bitmapKey = towerKey;
					}
				} else {
					if (currentTower.bitmap != null && rowIndex != lastRow) {
						currentTower.bitmap.recycle();
					}
					currentTower.bitmap = getTowerBitmap(rowIndex, towerKey, currentTower.type, currentTower.subLevel, currentTower.facing);
					currentTower.bitmapKey = currentTower.key;
				}

				// The offsets come from towerSprites under the same towerKey and are relative to
				// the cell's laneX and centerY.
				canvas.drawBitmap(currentTower.bitmap,
						((Integer) towerSprites.offsetX.get(towerKey)) + originX + currentCell.laneX,
						originY + currentCell.centerY + ((Integer) towerSprites.offsetY.get(towerKey)),
						null);
			}
		}

	}

	/**
	 * Animates a four-line marker on targetTower's slot. Each line starts viewHeight above the
	 * slot centre and ends beside it, jittered by an offset chosen from markerFrame % 4: unit, 0.3
	 * unit, -0.3 unit or -unit.
	 */
	private void drawTargetMarker() {

		float offset;

		if (markerFrame % 4 == 0) {
			offset = unit;
		} else if (markerFrame % 4 == 1) {
			offset = 0.3f * unit;
		} else if (markerFrame % 4 == 2) {
			offset = -0.3f * unit;
		} else if (markerFrame % 4 == 3) {
			offset = -unit;
		} else {
			offset = 0f;
		}

		float length = unit * 2;

		canvas.drawLine(originX + targetTower.slot.laneX, originY + targetTower.slot.centerY - viewHeight,
				originX + targetTower.slot.laneX + offset, originY + targetTower.slot.centerY - length, crosshairPaint);
		canvas.drawLine(originX + targetTower.slot.laneX, originY + targetTower.slot.centerY - viewHeight,
				originX + targetTower.slot.laneX - length + offset, originY + targetTower.slot.centerY - offset, crosshairPaint);
		canvas.drawLine(originX + targetTower.slot.laneX, originY + targetTower.slot.centerY - viewHeight,
				originX + targetTower.slot.laneX - offset, originY + targetTower.slot.centerY + length, crosshairPaint);
		canvas.drawLine(originX + targetTower.slot.laneX, originY + targetTower.slot.centerY - viewHeight,
				originX + targetTower.slot.laneX + length - offset, originY + targetTower.slot.centerY + offset, crosshairPaint);

		// Starting from tick 0, each frame lasts five draws as markerTick runs 0..4. Frames 0..6
		// take 35 draws, and frame 7 is drawn once before the marker clears, 36 draws in all.
		if (markerFrame == 7) {
			targetTower = null;
			markerFrame = 0;
		} else if (markerTick > 3) {
			markerFrame++;
			markerTick = 0;
		} else {
			markerTick++;
		}

	}

	/**
	 * For rows other than lastRow, returns a new bitmap scaled from the lastRow original to the
	 * width and height towerSprites records for key; the caller owns that copy. For lastRow it
	 * returns the cached bitmap itself, which must not be recycled.
	 */
	protected Bitmap getTowerBitmap(int scale, int key, int type, int level, int variant) {
		return scale == lastRow ? (Bitmap) towerBitmaps.get(key)
				: Bitmap.createScaledBitmap((Bitmap) towerBitmaps.get(Tower.makeKey(lastRow, type, variant, level)),
						(Integer) towerSprites.widths.get(key),
						(Integer) towerSprites.heights.get(key), false);
	}

	/**
	 * Same split as getTowerBitmap, for creeps: lastRow returns the cached bitmap, and other rows
	 * get a fresh copy scaled to the creep's size for its current frame. States below 3 look up
	 * state 0, and a failed scale returns null.
	 */
	protected Bitmap getCreepBitmap(int scale, Creep creep) {

		creepState = creep.state;
		if (creepState < 3) {
			creepState = 0;
		}

		Bitmap bitmap;
		if (scale == lastRow) {
			bitmap = (Bitmap) creepBitmaps.get(Creep.encodeId(scale, creep.type, creep.direction, creepState, creep.frame));
		} else {
			bitmap = null;
			try {
				bitmap = Bitmap.createScaledBitmap(
						(Bitmap) creepBitmaps.get(Creep.encodeId(lastRow, creep.type, creep.direction, creepState, creep.frame)),
						creep.widths[creep.frame], creep.heights[creep.frame], false);
			} catch (Exception e) {}
		}
		return bitmap;
	}

	/**
	 * impact selects effectKey2; otherwise keyB is used.
	 */
	protected Bitmap getAttackBitmap(int kind, TowerState attack, boolean impact) {
		return (Bitmap) attackBitmaps.get(impact ? attack.effectKey2 : attack.keyB);
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Public API
	//----------------------------------------------------------------------------

	public void init() {

		// initPaints needs density and unit and computeLayout needs the view size; towerView must
		// exist in the GameActivity layout, since context is cast to it.
		initPaints();
		computeLayout();
		computeControlLayout();

		dragOffsetX = 0;
		// The drag target sits ten units above the finger, because findCell receives touchY -
		// dragOffsetY both on drop and in the preview.
		dragOffsetY = unit * 10;

		bitmapLoader = new GameBitmapLoader(this);
		// Built once here and shown again by onBackPressed on each first back press.
		exitToast = Toast.makeText(context.getApplicationContext(), "Press again to SAVE + EXIT", Toast.LENGTH_SHORT);

		towerView = (TowerView) ((GameActivity) context).findViewById(R.id.towerView);
		towerView.attachLayout(this);

		thinStrokeWidth = unit / 6f;
		scratchPath = new Path();
		linePath = new Path();
		highlightColors = new int[]{864932326, 869924863, 864932326, 864078819, 860331951};

	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public void setGame(GameStateThread game) {
		this.game = game;
	}

	/**
	 * Recycles each non-null bitmap in the map; a null map is ignored, and the map keeps its
	 * now-recycled entries.
	 */
	protected void recycleBitmaps(HashMap map) {
		if (map != null) {
			for (Integer key : (Set<Integer>) map.keySet()) {
				Bitmap bitmap = (Bitmap) map.get(key.intValue());
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Actions other than down, up and move, such as cancel, are ignored but still return true.
	 */
	public boolean onTouch(MotionEvent event) {

		boolean handled;

		// While phase is 0, every touch is consumed without action.
		if (game.phase == 0) {
			handled = true;
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handled = onTouchDown(event);
					break;
				case MotionEvent.ACTION_UP:
					handled = onTouchUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					handled = onTouchMove(event);
					break;
				default:
					handled = true;
					break;
			}
		}
		return handled;
	}

	/** returns {row, col} of the board cell under the screen point, or null */
	protected int[] findCell(int x, int y) {

		// Points in the top bar or right of panelX never hit a cell, so touches on the button
		// column cannot reach the board.
		if (y < topBarHeight || x > panelX) {
			return null;
		}

		// Locals, since the UI thread's touches and the render thread's drag preview both call this.
		int localX = x - originX;
		int localY = y - originY;

		int hitRow = -1;
		// Rows and columns are found by a linear scan with strict bounds, using column 0 for row
		// edges and the hit row for column edges; a point exactly on a shared edge hits neither
		// cell, and the method returns null.
		for (int row = 0; row < gameState.tiles.length; row++) {
			if (localY > gameState.tiles[row][0].topY && localY < gameState.tiles[row][0].bottomY) {
				hitRow = row;
				break;
			}
		}

		if (hitRow == -1) {
			return null;
		}

		int hitCol = -1;
		for (int col = 0; col < gameState.tiles[0].length; col++) {
			if (localX > gameState.tiles[hitRow][col].leftX && localX < gameState.tiles[hitRow][col].right) {
				hitCol = col;
				break;
			}
		}

		return hitCol >= 0 ? new int[]{hitRow, hitCol} : null;
	}

	/**
	 * Example: score 3 and kills 2 give "L 3-2".
	 */
	public void updateLevelLabel() {
		levelLabel = "L " + gameState.score + "-" + gameState.kills;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public boolean onTouchMove(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Movement beyond 10 px in either axis from the down point marks the touch as a drag, and
		// onTouchUp then ignores it as a tap. Example: down at (100,100), move to (111,100).
		if (x > downX + 10 || x < downX - 10 || y > downY + 10 || y < downY - 10) {
			touchMoved = true;
		}

		// In scroll mode, the finger's movement since the last event shifts the board, clamped to
		// min..max. Example: with minScrollX -400 and scrollX -390, a 20 px move left gives -410,
		// which is clamped to -400.
		if (touchMode == 0) {

			scrollX += x - touchX;
			scrollY += y - touchY;
			touchX = x;
			touchY = y;

			if (scrollX < minScrollX) {
				scrollX = minScrollX;
			} else if (scrollX > maxScrollX) {
				scrollX = maxScrollX;
			}

			if (scrollY < minScrollY) {
				scrollY = minScrollY;
			} else if (scrollY > maxScrollY) {
				scrollY = maxScrollY;
			}

			// The stored scroll adds topBarHeight back, and drawFrame reads it as originY on the
			// next frame.
			gameState.scrollX = scrollX;
			gameState.scrollY = scrollY + topBarHeight;

		} else if (touchMode == 1) {
			// Drag and tower-view modes only track the finger; drawFrame uses touchX and touchY
			// for the drop preview.
			touchX = x;
			touchY = y;
		} else if (touchMode == 2) {
			touchX = x;
			touchY = y;
		}

		// Every move event requests a redraw, even when the position is unchanged.
		needsRedraw = true;
		return true;
	}

	/**
	 * Also hands lastRow to bitmapLoader, so bitmapLoader must exist; init creates it.
	 */
	protected void updateBoardBounds() {
		lastRow = game.gridRows - 1;
		bitmapLoader.lastRow = lastRow;
		lastCol = game.gridCols - 1;
	}

	public void setDensity(int density) {
		this.density = density;
	}

	/**
	 * Acts only while game.phase is 2. A drag drops on the cell under the offset point, moving the
	 * dragon for the special or placing a tower of selectedElement; a drop off the board just ends
	 * the drag. A tap that never moved toggles fast forward in the control area and otherwise
	 * selects the tower at the tapped cell.
	 */
	public boolean onTouchUp(MotionEvent event) {

		if (game.phase == 2) {

			if (touchMode == 1) {
				int[] cell = findCell(touchX - dragOffsetX, touchY - dragOffsetY);
				if (cell != null) {
					if (placingSpecial) {
						game.moveDragonToCell(cell[0], cell[1], gameState.player);
					} else {
						game.placeTower(cell[0], cell[1], selectedElement);
					}
				}
				touchMode = 0;
			} else if (touchMode == 0 && !touchMoved) {
				// The control area check uses touchX and touchY from the last down or move event,
				// while the cell lookup uses the up event's own position.
				if (touchX <= controlTouchRight && touchY >= controlTouchTop) {
					game.toggleFastForward();
				} else {
					int[] cell = findCell((int) event.getX(), (int) event.getY());
					if (cell != null) {
						game.selectTowerAt(gameState.tiles[cell[0]][cell[1]]);
					}
				}
			}

			touchMoved = false;
		}
		return true;
	}

	/**
	 * Prepares a level after init. Costs and views come first, then a fresh towerBitmaps map
	 * filled by bitmapLoader.loadAll, with TowerSprites built after that load. Last come the
	 * scroll bounds and syncScroll, so the local scroll matches gameState. creepBitmaps and
	 * floatingTexts are created only once and kept across levels.
	 */
	protected void prepareLevel() {

		initCosts();
		initViews();

		if (creepBitmaps == null) {
			creepBitmaps = new HashMap<>();
		}

		// A loaded save refreshes the wave icons when gameState.towers has entries; a new game
		// advances the level instead.
		if (game.loadedFromSave) {
			if (!gameState.towers.isEmpty()) {
				game.updateWaveIcons();
			}
		} else {
			game.advanceLevel();
		}

		if (floatingTexts == null) {
			floatingTexts = new ArrayList<>(8);
		}

		towerBitmaps = new HashMap<>();
		bitmapLoader.loadAll();
		towerSprites = new TowerSprites(this);
		initScrollBounds();
		syncScroll();

	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public boolean onTouchDown(MotionEvent event) {

		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// The down point anchors the 10 px drag threshold in onTouchMove.
		downX = touchX;
		downY = touchY;

		// Button taps only count while phase is 2, nothing is being dragged, and the touch is
		// at or right of the button column. The special button is checked last, so it starts a
		// drag with placingSpecial set.
		if (game.phase == 2 && touchMode == 0 && touchX >= buttonX) {

			if (touchY >= buttonY0 && touchY <= buttonY0 + buttonSize) {
				selectedElement = 10;
			} else if (touchY >= buttonY1 && touchY <= buttonY1 + buttonSize) {
				selectedElement = 12;
			} else if (touchY >= buttonY2 && touchY <= buttonY2 + buttonSize) {
				selectedElement = 14;
			} else {
				selectedElement = -1;
			}

			if (selectedElement >= 0) {
				placingSpecial = false;
				touchMode = 1;
			}

			// This check runs whatever the element result was, so a press in the special button
			// range sets placingSpecial while selectedElement is -1.
			if (touchY >= specialButtonY && touchY <= specialButtonY + buttonSize) {
				placingSpecial = true;
				touchMode = 1;
			}
		}
		return true;
	}

	/**
	 * Composes one frame in paint order, with later layers covering earlier ones. In any phase but
	 * 0 it draws the board, path arrows, drop highlight, cell contents, the spawnCount-2 creeps,
	 * decorations, floating texts, marker, dragon, HUD, side panel and control button. Phase 0
	 * shows black and, optionally, the splash, and phase 1 adds the pause text on top.
	 */
	protected void drawFrame() {

		if (game.phase != 0) {

			originX = gameState.scrollX;
			originY = gameState.scrollY;
			canvas.drawBitmap(boardBitmap, originX, originY, null);

			// Entry and exit arrows for each path are shown only before the first spawn, while
			// spawnCount is 0.
			if (gameState.spawnCount == 0) {
				for (int i = 0; i < ElementCatalog.pathCount(gameState.lives); i++) {
					drawPathArrow(ElementCatalog.createStartPoint(unit, gameState.lives, i), true);
					drawPathArrow(ElementCatalog.createEndPoint(unit, gameState.lives, i), false);
				}
			}

			// The drop highlight is drawn before the cell contents, so towers and creeps appear
			// over it.
			if (touchMode == 1) {
				int[] cell = findCell(touchX - dragOffsetX, touchY - dragOffsetY);
				if (cell != null) {
					drawGridCell(cell[0], cell[1]);
				}
			}

			// draw visible cells row by row
			rowIndex = 0;
			reverseRowIndex = lastRow;
			while (rowIndex < game.gridRows) {
				// Rows are drawn top to bottom so lower rows overlap higher ones. A row is skipped
				// when it lies wholly above the top bar or below the view, and a cell is skipped
				// when it lies wholly left or right of the view.
				if (originY + gameState.tiles[rowIndex][0].bottomY >= topBarHeight
						&& originY + gameState.tiles[rowIndex][0].topY <= viewHeight) {
					colIndex = 0;
					while (colIndex < game.gridCols) {
						currentCell = gameState.tiles[rowIndex][colIndex];
						if (originX + currentCell.topRightX >= 0 && originX + currentCell.topLeftX <= viewWidth) {
							// Each layer has its own try, so a failure in one does not stop the
							// others or the rest of the frame.
							try {
								drawAttacks(currentCell, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								drawTower();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								drawCreeps();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								drawAttacks(currentCell, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						colIndex++;
					}
				}
				rowIndex++;
				reverseRowIndex--;
			}

			// With spawnCount 2, the entries of gameState.towers in state 0 or 2 are drawn as
			// untinted creeps, each with a health bar whatever its health.
			if (gameState.spawnCount == 2) {
				creepIndex = 0;
				while (creepIndex < gameState.towers.size()) {
					currentCreep = gameState.towers.get(creepIndex);
					if (currentCreep.state == 0 || currentCreep.state == 2) {
						creepKey = Creep.encodeId(lastRow, currentCreep.type, currentCreep.direction, 0, currentCreep.frame);
						try {
							creepBitmap = getCreepBitmap(currentCreep.cellRow, currentCreep);
							canvas.drawBitmap(creepBitmap, originX + currentCreep.drawX, originY + currentCreep.drawY, null);
							if (currentCreep.cellRow != lastRow) {
								creepBitmap.recycle();
							}
							canvas.drawRect(originX + currentCreep.barX,
									originY + currentCreep.barY,
									originX + currentCreep.barX + currentCreep.barWidth,
									originY + currentCreep.barY + unit / 2,
									backgroundPaint);
							canvas.drawLine(originX + currentCreep.barX + 1f,
									originY + currentCreep.barY + 1f,
									originX + currentCreep.barX + currentCreep.barFill,
									originY + currentCreep.barY + 1f,
									currentCreep.barPaint);
						} catch (Exception e) {
							Log.e(LOG_TAG, "canvas drawBitmap key: " + creepKey, e);
						}
					}
					creepIndex++;
				}
			}

			// creepIndex is reused as the decoration index; decorations are drawn unscaled over
			// the cells.
			creepIndex = 0;
			while (creepIndex < decorations.size()) {
				currentDecoration = (ScaledSprite) decorations.get(creepIndex);
				canvas.drawBitmap(currentDecoration.bitmap, originX + currentDecoration.x, originY + currentDecoration.y, null);
				creepIndex++;
			}

			// floating texts rise for a few frames, then disappear
			for (int i = 0; i < floatingTexts.size(); i++) {
				currentText = (FloatingText) floatingTexts.get(i);
				canvas.drawText(currentText.text, originX + currentText.x, originY + currentText.y, currentText.paint);
				// A text is drawn six times: five times followed by a one-unit rise while elapsed
				// counts 0 to 4, then once more before removal.
				if (currentText.elapsed < 5) {
					currentText.y -= unit;
					currentText.elapsed++;
				} else {
					// the index steps back so the next text is not skipped
					floatingTexts.remove(i--);
				}
			}

			if (targetTower != null) {
				drawTargetMarker();
			}

			// The dragon appears while player.frame is above 0; the same test dims the special
			// button below.
			if (gameState.player.frame > 0) {
				drawDragon(gameState.player);
			}

			drawHud();

			// The side panel is hidden while the tower view is open (touchMode 2) or spawnCount is
			// 3 or 5. Each element button is dimmed with dimPaint while gameState.difficulty is
			// below its cost, and the special count shows player.health.
			if (touchMode != 2 && gameState.spawnCount != 5 && gameState.spawnCount != 3) {
				canvas.drawRoundRect(panelRect, 30f, 30f, overlayFillPaint);
				canvas.drawBitmap(elementButton0, buttonX, buttonY0, gameState.difficulty < elementCost0 ? dimPaint : null);
				canvas.drawText(costLabel0, costTextX, costTextY0, labelPaint);
				canvas.drawBitmap(elementButton1, buttonX, buttonY1, gameState.difficulty < elementCost1 ? dimPaint : null);
				canvas.drawText(costLabel1, costTextX, costTextY1, labelPaint);
				canvas.drawBitmap(elementButton2, buttonX, buttonY2, gameState.difficulty < elementCost2 ? dimPaint : null);
				canvas.drawText(costLabel2, costTextX, costTextY2, labelPaint);
				canvas.drawRoundRect(specialPanelRect, 30f, 30f, overlayFillPaint);
				canvas.drawBitmap(specialButton, buttonX, specialButtonY, gameState.player.frame > 0 ? dimPaint : null);
				canvas.drawText(String.valueOf(gameState.player.health), specialCountX, specialCountY, rightTextPaint);
			}

			// The control button is drawn in every non-zero phase, swapping bitmaps with
			// game.fastForward.
			canvas.drawBitmap(game.fastForward ? controlActiveBitmap : controlBitmap, controlButtonX, controlButtonY, null);

		} else {

			canvas.drawRect(0f, 0f, viewWidth, viewHeight, backgroundPaint);
			if (showSplash) {
				canvas.drawBitmap(splashBitmap, splashX, splashY, null);
			}

		}

		// Checked after both branches so the pause text lands on top; textPaint is left-aligned,
		// so the text starts at half of panelX.
		if (game.phase == 1) {
			canvas.drawText("GAME PAUSED", panelX / 2, viewHeight / 2, textPaint);
		}

	}

	/**
	 * Inverse of the store in onTouchMove: copies gameState's scroll into the local fields,
	 * removing topBarHeight.
	 */
	public void syncScroll() {
		scrollX = gameState.scrollX;
		scrollY = gameState.scrollY - topBarHeight;
	}

	/**
	 * Clears decorations, recycles the board, loader and map bitmaps, and drops the context, host
	 * and surface. run() draws boardBitmap each frame, so this belongs after the draw loop has
	 * stopped.
	 */
	public void release() {

		towerSprites = null;
		boardBitmap.recycle();
		decorations.clear();
		bitmapLoader.recycleCommon();
		bitmapLoader.recycleExtra();
		recycleBitmaps(creepBitmaps);
		recycleBitmaps(towerBitmaps);
		recycleBitmaps(attackBitmaps);
		context = null;
		host = null;
		surfaceHolder = null;
		resources = null;

	}

	/**
	 * Back presses close one thing at a time, in this order: the XP screen, the wave preview, the
	 * new-game info (also setting game state 0), then the tower view. Only when none of these is
	 * open does the double-press exit run. While elementalSelectView is visible, back does
	 * nothing, and in phase 0 it is ignored.
	 */
	public void onBackPressed() {

		if (game.phase != 0) {
			if (game.xpScreenView.visible) {
				game.xpScreenView.hide();
			} else if (elementalSelectView == null || !elementalSelectView.visible) {
				if (wavePreviewView.visible) {
					wavePreviewView.hide();
				} else if (game.newGameInfoView.visible) {
					game.setGameState(0);
					game.newGameInfoView.hide();
				} else if (touchMode == 2) {
					towerView.dismiss();
				} else {
					// a second press within three seconds saves and exits
					backPressTime = System.currentTimeMillis();
					// Example: with earlier timestamps at 0, a first press at 10000 ms shows the
					// toast and records 10000. A press at 11500 comes 1500 ms later, within 3000,
					// so the game saves with argument 1 and the activity finishes.
					if (backPressTime - lastBackPress <= 3000L) {
						game.saveGame(1);
						((GameActivity) context).finish();
					} else if (backPressTime - toastTime > 2000L) {
						lastBackPress = backPressTime;
						exitToast.show();
					}
				}
			}
		}

	}

	@Override
	public void run() {

		// Loops until setRunning(false); without a redraw request it sleeps 5 ms and polls again,
		// so idle periods cost no drawing.
		while (running) {

			if (!needsRedraw) {
				try {
					Thread.sleep(5L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// An OutOfMemoryError while drawing is handed to game.recoverFromOom, other exceptions
			// are logged, and the finally block posts any canvas that was locked.
			try {
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped, but the flags below still update.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					drawFrame();
				}
			} catch (OutOfMemoryError e) {
				Log.e(LOG_TAG, "GT: Out of memory error caught! Reducing media sizes.");
				game.recoverFromOom();
			} catch (Exception e) {
				Log.e(LOG_TAG, "canvas tick exception", e);
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			// The request is cleared after the attempt and game.tickPending is set, whether or not
			// anything was drawn.
			needsRedraw = false;
			game.tickPending = true;
		}

	}
	
}

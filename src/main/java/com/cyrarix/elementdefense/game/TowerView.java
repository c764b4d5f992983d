/*
 * Provides the overlay menu shown for a tapped tower, with sell and back buttons and the upgrade
 * buttons for that tower's type. attachLayout builds three fixed button layouts on a 27 by 19 grid
 * and sizes the icons from the button size. showFor picks a layout from the tower type and marks
 * each button as disabled (the current tower and the ones before it), available, or priced.
 * onDrawOverlay draws the connector lines and the buttons in colours that follow those marks. On
 * ACTION_DOWN, onOverlayTouch hit-tests the buttons and onButtonPressed sells, upgrades or
 * dismisses. A refused press highlights its button until update has counted more than 10 frames.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.names.GameNames;

public class TowerView extends AbstractOverlayView {

	private final static float VERTICAL_SLOTS = 19.0f;
	private final static float HORIZONTAL_SLOTS = 27.0f;

	int buttonWidth;
	int buttonHeight;

	int slotSize;
	int smallIconSize;

	// set dimensions (in pixels) of a button icon, based on available space
	int iconWidth;
	int iconHeight;

	/**
	 * Three layouts: A for types 10 and 11, B for types 12 and 13, C for all other types.
	 * currentSet is the one in use, chosen by chooseSet.
	 */
	Level menuSetA;
	Level menuSetB;
	Level menuSetC;
	Level currentSet;

	Tower selectedTower;

	Paint highlightPaint2;
	Paint grayPaint;
	Paint darkPaint;
	Paint whitePaint;

	/**
	 * Index into currentSet.enemies of the highlighted button, or -1 for none.
	 */
	int selectedIndex;
	long frameCounter;
	/**
	 * Value of frameCounter at the last refused press, or -1 when no timeout is running.
	 */
	long lastTouchFrame;

	// ARRAY OF BUTTON ICONS
	Bitmap[] towerIcons;
	Bitmap goldLargeBitmap;
	Bitmap backBitmap;
	Bitmap attackBitmap;
	Bitmap goldSmallBitmap;

	public TowerView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	// //////////////////////////////////////////////////////////////
	// HELPERS
	// //////////////////////////////////////////////////////////////

	private void resetButtons() {
		// Clears every mark, and a cost of -1 is drawn as "-". The state left by the previous
		// tower shown is therefore dropped before showTowerMenu applies new marks.
		for (int i = 0; i < currentSet.enemies.length; i++) {
			Enemy button = currentSet.enemies[i];
			button.available = false;
			button.disabled = false;
			button.selected = false;
			button.cost = -1;
		}
		// back and sell buttons are always available
		markAvailable(101);
		markAvailable(100);
	}

	private void chooseSet(Tower tower) {
		// Types 10 and 11 share layout A and types 12 and 13 share B. Everything else, including
		// types 0 to 9 and 14, uses C.
		if (tower.type == 10 || tower.type == 11) {
			currentSet = menuSetA;
		} else if (tower.type == 12 || tower.type == 13) {
			currentSet = menuSetB;
		} else {
			currentSet = menuSetC;
		}
	}

	private void loadIcons() {
		// One icon for each type from 0 to 14, so onDrawOverlay can index it directly by
		// button.type. iconWidth and iconHeight must already be set by buildLayouts.
		towerIcons = new Bitmap[15];
		for (int i = 0; i < 15; i++) {
			Bitmap temp = game.session.bitmapLoader.loadDrawable(iconName(i), false);
			towerIcons[i] = Bitmap.createScaledBitmap(temp, iconWidth,
					iconHeight, false);
		}
	}

	private String iconName(int type) {
		return "icon_tower_" + type;
	}

	private void loadBitmaps() {
		Bitmap temp = BitmapFactory.decodeResource(game.resources,
				R.drawable.commons_gold_large);
		goldLargeBitmap = Bitmap.createScaledBitmap(temp, iconWidth, iconHeight,
				false);
		temp = BitmapFactory.decodeResource(game.resources,
				R.drawable.commons_back);
		backBitmap = Bitmap.createScaledBitmap(temp, iconWidth, iconHeight,
				false);
		temp = BitmapFactory.decodeResource(game.resources,
				R.drawable.commons_gold_small);
		goldSmallBitmap = Bitmap.createScaledBitmap(temp, smallIconSize,
				smallIconSize, false);
		temp = BitmapFactory.decodeResource(game.resources,
				R.drawable.commons_attack);
		attackBitmap = Bitmap.createScaledBitmap(temp, smallIconSize,
				smallIconSize, false);

	}

	// //////////////////////////////////////////////////////////////
	// MENU LAYOUT
	// //////////////////////////////////////////////////////////////

	private int scaleX(int gridX) {
		// Maps a grid column to pixels within the overlay. For example, with left 0 and width 540,
		// each column is 20 px, so column 11 maps to 220.
		return left + Math.round(gridX * (width / HORIZONTAL_SLOTS));
	}

	private int scaleY(int gridY) {
		// Maps a grid row to pixels in the same way, using height divided by 19.
		return top + Math.round(gridY * (height / VERTICAL_SLOTS));
	}

	private Enemy createButton(int type, int row, int column) {
		// Each button covers a 4 by 4 block of grid cells, with its centre 2 cells in. With 20 px
		// cells, row 1 and column 11 give left 220, top 20, right 300, bottom 100 and a centre of
		// (260, 60). The button belongs to whatever currentSet is at the time of the call.
		Enemy button = new Enemy(currentSet);
		button.row = row;
		button.column = column;
		button.type = type;
		button.left = scaleX(column);
		button.top = scaleY(row);
		button.centerX = scaleX(column + 2);
		button.centerY = scaleY(row + 2);
		button.right = scaleX(column + 4);
		button.bottom = scaleY(row + 4);
		button.bounds = new RectF(button.left, button.top, button.right,
				button.bottom);
		return button;
	}

	private PathHolder buildConnector(Enemy from, Enemy to) {
		PathHolder path = new PathHolder(currentSet);
		// The line is tied to its target button, so onDrawOverlay colours it by that button's
		// state.
		path.pathData = to;
		Path p = new Path();
		// Buttons on the same row are joined sideways. Type 100 sits to the left (column 1) and is
		// joined from the source's left edge, while type 101 sits to the right and is joined from
		// its right edge. Other types on the same row produce an empty path.
		if (from.centerY == to.centerY) {
			if (to.type == 100) {
				p.moveTo(from.left, from.centerY);
				p.lineTo(to.right, to.centerY);
			} else if (to.type == 101) {
				p.moveTo(from.right, from.centerY);
				p.lineTo(to.left, to.centerY);
			}
		} else {
			p.moveTo(from.centerX, from.bottom);
			if (from.centerX == to.centerX) {
				p.lineTo(to.centerX, to.top);
			} else if (from.centerX > to.centerX) {
				// The curve bends through a point one grid row below the source's bottom. For
				// source column 11 and target column 1, (11 + 3 - 3) / 2 = 5 in integer division,
				// so midX is column 3 + 5 = 8.
				float midX = scaleX(to.column + 2 + (from.column + 1 + 2 - (to.column + 2)) / 2);
				float midY = scaleY(from.row + 4 + 1);			
				p.quadTo(from.centerX, (from.bottom + midY) / 2f,
						midX, midY);
				p.quadTo(to.centerX, (midY + to.top) / 2f,
						to.centerX, to.top);
			} else if (from.centerX < to.centerX) {
				// For source column 11 and target column 21, (23 - 13) / 2 = 5, so midX is column
				// 13 + 5 = 18.
				float midX = scaleX(from.column + 2 + (to.column + 2 - (from.column + 2)) / 2);
				float midY = scaleY(from.row + 4 + 1);			
				p.quadTo(from.centerX, (from.bottom + midY) / 2f,
						midX, midY);
				p.quadTo(to.centerX, (midY + to.top) / 2f,
						to.centerX, to.top);
			}
		}
		path.path = p;
		return path;
	}

	private void markAvailable(int type) {
		// Only the first button of that type is changed, and nothing happens if the current layout
		// has no such type. The same holds for markDisabled and setButtonCost.
		for (int i = 0; i < currentSet.enemies.length; i++) {
			Enemy button = currentSet.enemies[i];
			if (button.type == type) {
				button.available = true;
				break;
			}
		}
	}

	private void markDisabled(int type) {
		for (int i = 0; i < currentSet.enemies.length; i++) {
			Enemy button = currentSet.enemies[i];
			if (button.type == type) {
				button.disabled = true;
				break;
			}
		}
	}

	private void setButtonCost(int type, int cost) {
		for (int i = 0; i < currentSet.enemies.length; i++) {
			Enemy button = currentSet.enemies[i];
			if (button.type == type) {
				button.cost = cost;
				break;
			}
		}
	}

	private void buildLayouts() {

		// button types 100 and 101 are the sell and back buttons

		// FIRST LEVEL
		menuSetA = new Level();
		// currentSet is set before each layout is built, because createButton and buildConnector
		// pass it to the objects they create. After this method returns it is left as menuSetC.
		currentSet = menuSetA;
		menuSetA.enemies = new Enemy[4];
		menuSetA.enemies[0] = createButton(10, 1, 11);
		menuSetA.enemies[1] = createButton(100, 1, 1);
		menuSetA.enemies[2] = createButton(101, 1, 21);
		menuSetA.enemies[3] = createButton(11, 7, 11);

		menuSetA.waves = new PathHolder[2];
		menuSetA.waves[0] = buildConnector(menuSetA.enemies[0],
				menuSetA.enemies[1]);
		menuSetA.waves[1] = buildConnector(menuSetA.enemies[0],
				menuSetA.enemies[3]);

		// SECOND LEVEL
		menuSetB = new Level();
		currentSet = menuSetB;
		menuSetB.enemies = new Enemy[4];
		menuSetB.enemies[0] = createButton(12, 1, 11);
		menuSetB.enemies[1] = createButton(100, 1, 1);
		menuSetB.enemies[2] = createButton(101, 1, 21);
		menuSetB.enemies[3] = createButton(13, 7, 11);

		menuSetB.waves = new PathHolder[2];
		menuSetB.waves[0] = buildConnector(menuSetB.enemies[0],
				menuSetB.enemies[1]);
		menuSetB.waves[1] = buildConnector(menuSetB.enemies[0],
				menuSetB.enemies[3]);

		// THIRD LEVEL
		menuSetC = new Level();
		currentSet = menuSetC;
		menuSetC.enemies = new Enemy[13];
		menuSetC.enemies[0] = createButton(14, 1, 11);
		menuSetC.enemies[1] = createButton(100, 1, 1);
		menuSetC.enemies[2] = createButton(101, 1, 21);
		menuSetC.enemies[3] = createButton(0, 7, 1);
		menuSetC.enemies[4] = createButton(2, 7, 6);
		menuSetC.enemies[5] = createButton(4, 7, 11);
		menuSetC.enemies[6] = createButton(6, 7, 16);
		menuSetC.enemies[7] = createButton(8, 7, 21);
		menuSetC.enemies[8] = createButton(1, 13, 1);
		menuSetC.enemies[9] = createButton(3, 13, 6);
		menuSetC.enemies[10] = createButton(5, 13, 11);
		menuSetC.enemies[11] = createButton(7, 13, 16);
		menuSetC.enemies[12] = createButton(9, 13, 21);

		menuSetC.waves = new PathHolder[11];
		menuSetC.waves[0] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[1]);
		menuSetC.waves[1] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[3]);
		menuSetC.waves[2] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[4]);
		menuSetC.waves[3] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[5]);
		menuSetC.waves[4] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[6]);
		menuSetC.waves[5] = buildConnector(menuSetC.enemies[0],
				menuSetC.enemies[7]);
		menuSetC.waves[6] = buildConnector(menuSetC.enemies[3],
				menuSetC.enemies[8]);
		menuSetC.waves[7] = buildConnector(menuSetC.enemies[4],
				menuSetC.enemies[9]);
		menuSetC.waves[8] = buildConnector(menuSetC.enemies[5],
				menuSetC.enemies[10]);
		menuSetC.waves[9] = buildConnector(menuSetC.enemies[6],
				menuSetC.enemies[11]);
		menuSetC.waves[10] = buildConnector(menuSetC.enemies[7],
				menuSetC.enemies[12]);

		// Every button has the same size, so the first button of layout A serves for all.
		buttonWidth = menuSetA.enemies[0].right - menuSetA.enemies[0].left;
		buttonHeight = menuSetA.enemies[0].bottom - menuSetA.enemies[0].top;
		// Icons get half the button width and the top four fifths of its height. The lower part
		// holds the name text, and the left half holds the damage and cost slots.
		int availableWidth = buttonWidth / 2;
		int availableHeight = (buttonHeight / 5) * 4;

		// fit an icon with a 70:87 aspect ratio into the available space
		float widthScale = availableWidth / (float) 70;
		float heightScale = availableHeight / (float) 87;
		// CHOOSE SMALLER SCALE FACTOR, TO AVOID CLIPPING
		if (widthScale > heightScale) {

			iconWidth = Math.round(heightScale * 70);
			iconHeight = availableHeight;

		} else {

			iconWidth = availableWidth;
			iconHeight = Math.round(widthScale * 87);
		}

		// A slot is a quarter of the button's smaller side. In the 80 px example it is 20, which
		// gives small icons of 20 * 2 / 3 = 13 in integer division.
		if (buttonWidth > buttonHeight) {
			slotSize = buttonHeight / 4;
		} else {
			slotSize = buttonWidth / 4;
		}
		smallIconSize = slotSize * 2 / 3;
	}

	// //////////////////////////////////////////////////////////////
	// TOUCH HANDLING
	// //////////////////////////////////////////////////////////////

	private int indexOfButton(Enemy button) {
		for (int i = 0; i < currentSet.enemies.length; i++) {
			// Returns -1 if the button is not in the current layout.
			if (currentSet.enemies[i].equals(button)) {
				return i;
			}
		}
		return -1;
	}

	private void clearSelection() {
		// Leaves selectedIndex and lastTouchFrame unchanged, so the next selectButton or
		// resetState sets them.
		if (selectedIndex >= 0) {
			currentSet.enemies[selectedIndex].selected = false;
			postInvalidate();
		}
	}

	private void selectButton(Enemy button) {
		clearSelection();
		lastTouchFrame = frameCounter;
		selectedIndex = indexOfButton(button);
		button.selected = true;
		postInvalidate();
	}

	private void resetState() {
		lastTouchFrame = -1;
		selectedIndex = -1;
		frameCounter = 0;
	}

	// //////////////////////////////////////////////////////////////
	// RUN LOGIC
	// //////////////////////////////////////////////////////////////
	public void update() {
		// The highlight from a refused press is cleared once more than 10 frames have passed. A
		// touch at frame 5 is cleared at frame 16.
		frameCounter = frameCounter + 1;
		if (lastTouchFrame >= 0) {
			if (frameCounter - lastTouchFrame > 10) {
				clearSelection();
			}
		}
	}

	// //////////////////////////////////////////////////////////////
	// UI COMMANDS
	// //////////////////////////////////////////////////////////////

	private void onButtonPressed(Enemy button) {
		// Back and sell are handled first. After that, cost is checked before availability, so an
		// available upgrade that costs more than game.gameState.difficulty is refused and
		// highlighted rather than bought.
		if (button.type == 101) {
			dismiss();
			invalidate();
		} else if (button.type == 100) {
			game.removeTower(selectedTower);
			dismiss();
			invalidate();
		} else if (game.gameState.difficulty < button.cost) {
			selectButton(button);
			game.soundManager.playInvalidAction();
		} else if (button.available) {
			game.upgradeTower(selectedTower, button.type);
			dismiss();
			invalidate();
		} else {
			selectButton(button);
			game.soundManager.playInvalidAction();
		}
	}

	// //////////////////////////////////////////////////////////////
	// VIEW IMPLEMENTATION
	// //////////////////////////////////////////////////////////////
	private void showTowerMenu(Tower tower) {
		// The tower's own type is always disabled. Types 10 and 12 can move to 11 and 13 with no
		// defeated check, while types 11 and 13 also disable 10 and 12. The upgrade cost is
		// costDifference(target, current).
		resetButtons();
		markDisabled(tower.type);
		if (tower.type == 10) {
			markAvailable(11);
			setButtonCost(11, game.costDifference(11, 10));
		} else if (tower.type == 11) {
			markDisabled(10);
		} else if (tower.type == 12) {
			markAvailable(13);
			setButtonCost(13, game.costDifference(13, 12));
		} else if (tower.type == 13) {
			markDisabled(12);
		} else if (tower.type == 14) {
			setButtonCost(0, game.costDifference(0, 14));
			setButtonCost(1, game.costDifference(1, 14));
			setButtonCost(2, game.costDifference(2, 14));
			setButtonCost(3, game.costDifference(3, 14));
			setButtonCost(4, game.costDifference(4, 14));
			setButtonCost(5, game.costDifference(5, 14));
			setButtonCost(6, game.costDifference(6, 14));
			setButtonCost(7, game.costDifference(7, 14));
			setButtonCost(8, game.costDifference(8, 14));
			setButtonCost(9, game.costDifference(9, 14));

			if (game.gameState.defeated[0])
				markAvailable(0);
			if (game.gameState.defeated[1])
				markAvailable(1);
			if (game.gameState.defeated[2])
				markAvailable(2);
			if (game.gameState.defeated[3])
				markAvailable(3);
			if (game.gameState.defeated[4])
				markAvailable(4);
			if (game.gameState.defeated[5])
				markAvailable(5);
			if (game.gameState.defeated[6])
				markAvailable(6);
			if (game.gameState.defeated[7])
				markAvailable(7);
			if (game.gameState.defeated[8])
				markAvailable(8);
			if (game.gameState.defeated[9])
				markAvailable(9);
		} else if (tower.type == 0) {
			markDisabled(14);

			if (game.gameState.defeated[1])
				markAvailable(1);
			setButtonCost(1, game.costDifference(1, 0));
		} else if (tower.type == 1) {
			markDisabled(14);
			markDisabled(0);
		} else if (tower.type == 2) {
			markDisabled(14);

			if (game.gameState.defeated[3])
				markAvailable(3);
			setButtonCost(3, game.costDifference(3, 2));
		} else if (tower.type == 3) {
			markDisabled(14);
			markDisabled(2);
		} else if (tower.type == 4) {
			markDisabled(14);

			if (game.gameState.defeated[5])
				markAvailable(5);
			setButtonCost(5, game.costDifference(5, 4));
		} else if (tower.type == 5) {
			markDisabled(14);
			markDisabled(4);
		} else if (tower.type == 6) {
			markDisabled(14);

			if (game.gameState.defeated[7])
				markAvailable(7);
			setButtonCost(7, game.costDifference(7, 6));
		} else if (tower.type == 7) {
			markDisabled(14);
			markDisabled(6);
		} else if (tower.type == 8) {
			markDisabled(14);

			if (game.gameState.defeated[9])
				markAvailable(9);
			setButtonCost(9, game.costDifference(9, 8));
		} else if (tower.type == 9) {
			markDisabled(14);
			markDisabled(8);
		}
	}

	private void createPaints() {
		highlightPaint2 = new Paint();
		highlightPaint2.setColor(0xFFE1D745);
		highlightPaint2.setTextSize(titleSize);
		highlightPaint2.setTextAlign(Paint.Align.CENTER);
		highlightPaint2.setStyle(Paint.Style.STROKE);
		highlightPaint2.setStrokeWidth(unitSize / 2.0f);
		highlightPaint2.setAntiAlias(true);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setTextSize(titleSize);
		whitePaint.setTextAlign(Paint.Align.CENTER);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setAntiAlias(true);

		grayPaint = new Paint();
		grayPaint.setColor(0xFFAAAAAA);
		grayPaint.setTextSize(titleSize);
		grayPaint.setTextAlign(Paint.Align.CENTER);
		grayPaint.setStyle(Paint.Style.STROKE);
		grayPaint.setAntiAlias(true);

		darkPaint = new Paint();
		darkPaint.setColor(0xFF444444);
		darkPaint.setTextSize(titleSize);
		darkPaint.setTextAlign(Paint.Align.CENTER);
		darkPaint.setStyle(Paint.Style.STROKE);
		darkPaint.setAntiAlias(true);
	}

	@Override
	protected void attachLayout(GameThread layout) {
		// The build order matters: buildLayouts sets the icon and slot sizes that loadIcons and
		// loadBitmaps scale to, and createPaints comes after the base setup that gives it unitSize
		// and titleSize.
		super.attachLayout(layout);
		game.towerView = this;
		buildLayouts();
		createPaints();
		loadIcons();
		loadBitmaps();
		resetState();
	}

	protected void showFor(Tower tower) {
		resetState();
		selectedTower = tower;
		chooseSet(tower);
		showTowerMenu(tower);
		invalidate();
		// The layout's touchMode is 2 while the menu is shown and goes back to 0 in dismiss.
		layout.touchMode = 2;
		super.show();
	}

	@Override
	protected void dismiss() {
		layout.touchMode = 0;
		resetState();
		super.dismiss();
	}

	@Override
	public void onDrawOverlay(Canvas canvas) {
		// Nothing is drawn before attachLayout has built the layouts.
		if (currentSet == null)
			return;

		// LINE WAVES
		for (int i = 0; i < currentSet.waves.length; i++) {
			PathHolder path = currentSet.waves[i];
			// Lines and borders use the yellow highlight paint for disabled targets, white for
			// available ones, and dark grey otherwise.
			Paint paint = darkPaint;
			if (path.pathData.disabled) {
				paint = highlightPaint2;
			} else if (path.pathData.available) {
				paint = whitePaint;
			} else if (path.pathData.available) {
				paint = whitePaint;
			}
			canvas.drawPath(path.path, paint);
		}
		// ICONS
		for (int i = 0; i < currentSet.enemies.length; i++) {
			Enemy button = currentSet.enemies[i];

			Paint paint = darkPaint;
			if (button.disabled) {
				paint = highlightPaint2;
			} else if (button.available) {
				paint = whitePaint;
			}
			if (button.type == 100) {
				canvas.drawBitmap(goldLargeBitmap,
						button.centerX - iconWidth / 2,
						button.centerY - iconHeight / 2, null);
				canvas.drawText("Sell", button.centerX, button.bottom - 2,
						whiteTextPaint);
			} else if (button.type == 101) {
				canvas.drawBitmap(backBitmap,
						button.centerX - iconWidth / 2,
						button.centerY - iconHeight / 2, null);
				canvas.drawText("Back", button.centerX, button.bottom - 2,
						whiteTextPaint);
			} else {
				// PINTAR ICONO TORRE
				canvas.drawBitmap(towerIcons[button.type], button.right
						- iconWidth, button.top + (button.bottom - button.top)
						/ 5 * 4 - iconHeight, null);

				// PINTAR ICONO ESPADAS
				canvas.drawBitmap(attackBitmap,
						button.left + (slotSize - smallIconSize) / 2, button.top
								+ (slotSize - smallIconSize) / 2, null);

				// DAÑO BASE
				canvas.drawText(String.valueOf(TowerCosts.baseDamage[button.type]),
						button.left + slotSize,
						button.top + (slotSize - smallIconSize) / 2 + smallSize
								+ (smallIconSize - smallSize), smallWhitePaint);

				// BONIFICACION DE DAÑO POR MEJORA DE EXPERIENCIA SI LA HUBIERA
				canvas.drawText(
						"+ "
								+ TowerCosts.getBonusDamage(button.type,
										game.xpManager),
						button.left + slotSize + slotSize
								+ (TowerCosts.baseDamage[button.type] > 99 ? (slotSize / 2)
										: 0),
						button.top + (slotSize - smallIconSize) / 2 + smallSize
								+ (smallIconSize - smallSize), smallGreenPaint);

				// PINTAR ICONO GOLD
				canvas.drawBitmap(goldSmallBitmap,
						button.left + (slotSize - smallIconSize) / 2,
						button.top + slotSize + (slotSize - smallIconSize) / 2,
						null);

				// COSTO MEJORA A OTRA TORRE
				canvas.drawText(
						button.cost < 0 ? "-" : String.valueOf(button.cost),
						button.left + slotSize,
						button.top + slotSize + (slotSize - smallIconSize) / 2
								+ smallSize + (smallIconSize - smallSize),
						smallYellowPaint);

				// NAME TEXT
				canvas.drawText(GameNames.elementUpgradeNames[button.type],
						button.centerX, button.bottom - 2, whiteTextPaint);
			}
			// The fill under the border marks the button refused last, until update clears it.
			if (button.selected) {
				canvas.drawRoundRect(button.bounds, 10, 10,
						layout.unbuildablePaint);
			}
			canvas.drawRoundRect(button.bounds, 10, 10, paint);
			// shade buttons that cannot be used right now
			if ((!button.available && !button.disabled
					|| game.gameState.difficulty < button.cost)
					&& !button.selected) {
				canvas.drawRoundRect(button.bounds, 10, 10, dimPaint);
			}
		}
	}

	@Override
	public boolean onOverlayTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only the first button containing the touch point is pressed.
			for (int i = 0; i < currentSet.enemies.length; i++) {
				Enemy button = currentSet.enemies[i];
				if (x >= button.left && x <= button.right && y >= button.top
						&& y <= button.bottom) {
					onButtonPressed(button);
					return true;
				}
			}
		}
		// Every event is reported as consumed while the menu is shown, including touches outside
		// the buttons.
		return true;
	}
}

/*
 * Offers four elemental choices, one per element, on a 15x21 grid. refreshOptions must run before
 * each showing: it reads the defeated flags to set each option's label, its elemental id (base or
 * II) and whether it can be picked. A touch on a pickable option calls selectElement, which stores
 * the id in the game state, hides the overlay and finishes the level. The busy flag blocks a
 * second pick until the next refresh.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyrarix.elementdefense.ElementDefenseApplication;

/**
 * Lets the player choose the next elemental to fight.
 * 
 */
public class ElementalSelectView extends AbstractGridOverlayView {

	/**
	 * Four entries in the order Earth, Fire, Water, Air, created by createOptions once the grid
	 * bounds are known.
	 */
	ElementalSelectItem[] options;

	/**
	 * Set by the first accepted pick and cleared only by refreshOptions, so repeated taps finish
	 * the level only once.
	 */
	private boolean busy;

	private int profileId;
	
	public ElementalSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void createOptions() {
		options = new ElementalSelectItem[4];
		for(int i=0; i<options.length; ++i){
			// Every option spans columns 5 to 10 and three rows, with each option starting four
			// rows below the last: rows 4-7, 8-11, 12-15 and 16-19 out of 21.
			int y = 4+4*i;
			options[i] = new ElementalSelectItem(this);
			options[i].x = toGridX(5);
			options[i].y = toGridY(y);
			options[i].right = toGridX(10);
			options[i].bottom = toGridY(y+3);
		}
	}

	@Override
	public void onDrawOverlay(Canvas c) {
		ElementalSelectItem item = null;
		for(int i=0; i<options.length; ++i){
			item = options[i];
			RectF rect = new RectF(item.x,item.y,item.right,item.bottom); 
			c.drawRoundRect(rect, 10, 10, item.selected?outlinePaint:darkOutlinePaint);
			int labelX = item.x + (item.right-item.x)/2;
			int labelY = item.y + (item.bottom-item.y)/3*2;
			c.drawText(item.label, labelX, labelY, item.selected?outlinePaint:darkOutlinePaint);
		}
		// All options share the same horizontal span, so the centre of the last item also centres
		// the title, which sits at row 2.
		c.drawText("Select Elemental", item.x+(item.right-item.x)/2, toGridY(2), outlinePaint);
	}
	
	@Override
	protected void attachLayout(GameThread renderThread) {
		super.attachLayout(renderThread);
		game.elementalSelectView = this;
		// createOptions depends on super.attachLayout running first, because toGridX/Y read the
		// bounds that initLayout sets.
		profileId = game.flavor;
		createOptions();
	}

	@Override
	public boolean onOverlayTouch(MotionEvent e) {
		
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			float x = e.getX();
			float y = e.getY();
			ElementalSelectItem item;
			for(int i=0; i<options.length; ++i){
				item = options[i];
		        // Points on the edges count as inside, and the loop still checks the remaining
		        // options after a hit on an unpickable one.
		        if(x >= item.x && y >= item.y && x <= item.right && y <= item.bottom){
		        	if (item.selected) {
		        		selectElement(item.index);
		        		return true;
		        	} else {
		        		if (!ElementDefenseApplication.isLayoutOne(profileId)
		        				&& (item.index == 2 || item.index == 3 
		        				|| item.index == 4 || item.index == 5)) {
		        			game.showMessage("Available in full version only.");
		        		}
		        		game.soundManager.playInvalidAction();
		        	}
		        }
			}
			// Always returns true, so the base class never dismisses this overlay on a touch; only
			// a pick hides it.
			return true;
		}
		
		return true;
	}

	private void selectElement(int id) {
		// Fire, Fire II, Water and Water II are locked outside the full version
		if (!ElementDefenseApplication.isLayoutOne(profileId)
				&& (id == 2 || id == 3 
				|| id == 4 || id == 5)) {
			game.showMessage("Available in full version only.");
			game.soundManager.playInvalidAction();
		} else if (!busy) {
			// busy is set before finishLevel, so a touch that arrives during finishLevel cannot
			// make a second pick.
			busy = true;
			game.gameState.selectedElement = id;
			hide();
			invalidate();
			game.finishLevel();
		}
	}

	public void refreshOptions() {
		busy = false;
		// Elemental ids: Earth 0/1, Fire 2/3, Water 4/5, Air 6/7 (first level / level II)
		boolean[] defeated = game.gameState.defeated;
		// Example: defeated[0] true and defeated[1] false give option 0 the label Earth II and id
		// 1. If both are true, the label is Earth defeated and the id stays as the last refresh
		// left it.
		if (defeated[1]) {
			options[0].label = "Earth defeated";
			options[0].selected = false;
		} else {
			options[0].selected = true;
			if (defeated[0]) {
				options[0].index = 1;
				options[0].label = "Earth II";
			} else {
				options[0].index = 0;
				options[0].label = "Earth";
			}
		}
		if (defeated[3]) {
			options[1].label = "Fire defeated";
			options[1].selected = false;
		} else {
			options[1].selected = true;
			if (defeated[2]) {
				options[1].index = 3;
				options[1].label = "Fire II";
			} else {
				options[1].index = 2;
				options[1].label = "Fire";
			}
			// Fire and Water keep their label and id, but they cannot be picked unless
			// isLayoutOne(profileId) returns true.
			if (!ElementDefenseApplication.isLayoutOne(profileId)) {
				options[1].selected = false;
			}
		}
		if (defeated[5]) {
			options[2].label = "Water defeated";
			options[2].selected = false;
		} else {
			options[2].selected = true;
			if (defeated[4]) {
				options[2].index = 5;
				options[2].label = "Water II";
			} else {
				options[2].index = 4;
				options[2].label = "Water";
			}
			if (!ElementDefenseApplication.isLayoutOne(profileId)) {
				options[2].selected = false;
			}
		}
		if (defeated[7]) {
			options[3].label = "Air defeated";
			options[3].selected = false;
		} else {
			options[3].selected = true;
			if (defeated[6]) {
				options[3].index = 7;
				options[3].label = "Air II";
			} else {
				options[3].index = 6;
				options[3].label = "Air";
			}
		}
	}

	@Override
	public int getRowCount() {
		return 21;
	}

	@Override
	public int getColumnCount() {
		return 15;
	}

}

/*
 * Lays an evenly spaced row and column grid over the overlay's bounds, so subclasses place items
 * by cell index rather than by pixel.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AbstractGridOverlayView extends AbstractOverlayView {

	public AbstractGridOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return total rows in view.
	 */
	public abstract int getRowCount();

	/**
	 * @return total columns in view.
	 */
	public abstract int getColumnCount();

	/**
	 * Divides width by the column count before multiplying and rounding: width 300, 15 columns and
	 * x=5 give left+100.
	 */
	protected int toGridX(int x) {
		return left+Math.round((float)width/getColumnCount()*x);
	}

	protected int toGridY(int y) {
		return top+Math.round((float)height/getRowCount()*y);
	}

}

package com.cyrarix.elementdefense.geometry;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.Serializable;

/**
 * PointF subclass that can be serialized.
 * 
 */
@SuppressWarnings("serial")
public class FloatPoint extends PointF implements Serializable{
	
    public FloatPoint(){
    	super();
    }
    
    public FloatPoint(float x, float y){
    	super(x, y);
    }

	public FloatPoint(Point src) {
		super(src);
	}
	
	@Override
	public String toString() {
	    return "PointF[" + x + ", " + y + "]";
	}
	
}

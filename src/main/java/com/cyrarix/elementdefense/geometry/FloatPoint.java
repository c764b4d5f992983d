/*
 * Carries its two coordinates through Java serialization while staying usable wherever a PointF is
 * expected.
 */
package com.cyrarix.elementdefense.geometry;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * PointF subclass that can be serialized. PointF itself is not, so x and y are written here.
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
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeFloat(x);
		out.writeFloat(y);
	}

	/**
	 * Must read x and then y, in the order writeObject wrote them; swapping either side would
	 * transpose the points in existing saves.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		x = in.readFloat();
		y = in.readFloat();
	}
	
	@Override
	public String toString() {
	    return "PointF[" + x + ", " + y + "]";
	}
	
}

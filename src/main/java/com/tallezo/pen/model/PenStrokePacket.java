/*
 * Holds one pen sample as an x,y point, plus byte constants for pen state and button. The longer
 * constructors take pressure, angle, state and button but store only the coordinates, and
 * affineTransform returns a shifted, scaled copy.
 */
package com.tallezo.pen.model;

public class PenStrokePacket {

	public static final byte PEN_STATE_UP   = 0;
	public static final byte PEN_STATE_DOWN = 1;
    
	public final static byte PEN_BUTTON_DRAW  = 0;
	public final static byte PEN_BUTTON_ERASE = 1;

    public float x;
    public float y;

    /**
     * Defaults to full pressure, zero angle, pen down and the draw button.
     */
    public PenStrokePacket(float x, float y) {
        this(x, y, 1.0f, 0.0f, PEN_STATE_DOWN, PEN_BUTTON_DRAW);
    }

    public PenStrokePacket(float x, float y, float pressure, float angle) {
        this(x, y, pressure, angle, PEN_STATE_DOWN, PEN_BUTTON_DRAW);
    }
    
    public PenStrokePacket(float x, float y, float pressure, float angle, byte state, byte button) {
        this.x        = x;
        this.y        = y;
    }
    
    public PenStrokePacket(PenStrokePacket p)
    {
    	x = p.x;
    	y = p.y;
    }

    /**
     * Adds the offset before scaling, then truncates toward zero: x=3.7, dx=2, scale=1.5 gives
     * 5.7*1.5=8.55, stored as 8.0.
     */
    public PenStrokePacket affineTransform(int dx, int dy, double scale) {
        int x2 = (int)((x + dx) * scale);
        int y2 = (int)((y + dy) * scale);
        
        return new PenStrokePacket(x2, y2);
    }
    
    public String toString() {
    	return new StringBuffer().append("[").append(x).append(",").append(y).append("]").toString();
    }
    

}

/*
 * Pairs a canvas view with an integer id taken from a static counter. Ids start at 0 and rise by
 * one for each proxy created. Equality and hashCode use only the id, so two proxies for the same
 * view are different keys.
 */
package com.tallezo.pen.view;

public class PenCanvasBitmapProxy {
    
    private static int nextID = 0;

    private int id = -1;

    private PenCanvasView view = null;

    private PenCanvasBitmapProxy(int id, PenCanvasView view) {
        this.id = id;
        this.view = view;
    }

    /**
     * Get the unique id of this proxy.
     * 
     * @return a unique id
     */
    public int getID() {
        return this.id;
    }
    
    public PenCanvasView getView() {
        return this.view;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.id;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof PenCanvasBitmapProxy) {
            return this.id == ((PenCanvasBitmapProxy) obj).id;
        } else {
            return false;
        }
    }
    
    public static PenCanvasBitmapProxy createNewProxy(PenCanvasView view) {
        return new PenCanvasBitmapProxy(nextID++, view);
    }
}

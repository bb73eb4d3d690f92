package com.tallezo.pen.view;

import java.awt.Image;
import java.util.HashMap;

/**
 * Caches bitmaps for the canvases that appear on screen
 *
 */
public class PenCanvasBitmapManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static PenCanvasBitmapManager instance = null;
    
    
    // map between view and bitmap data
    private HashMap map = new HashMap();
    
    /**
     * Lookup uses the view alone. Returns null when no image is stored for the view.
     */
    public Image getImageForView(PenCanvasView view, int updateCount) {
        return (Image)this.map.get(view);
    }
    
    public static PenCanvasBitmapManager getInstance() {
        if (instance == null) {
            instance = new PenCanvasBitmapManager();
        }
        return instance;
    }
    
    private PenCanvasBitmapManager() {
        // singleton
    }
}

// Stand-in for the absent document framework (com.tallezo.mathdoc): the drawing tools of a document by index, the current one and its listeners.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class G2DToolContext {
    private final List<G2DDrawingTool> tools = new ArrayList<>();
    private final List<G2DToolUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private int currentTool = 0;

    public G2DToolContext(WmiMathDocumentView documentView) {
    }

    public void addTool(G2DDrawingTool tool, int index) {
        while (tools.size() <= index) {
            tools.add(null);
        }
        tools.set(index, tool);
    }

    /** The tool at that index, or null. */
    public G2DDrawingTool getTool(int index) {
        return index >= 0 && index < tools.size() ? tools.get(index) : null;
    }

    public WmiController getCurrentTool() {
        return getTool(currentTool);
    }

    public int getCurrentToolIndex() {
        return currentTool;
    }

    /** Makes that tool current; the tool left behind first finishes what it was doing. */
    public void setCurrentTool(int index) {
        if (index == currentTool) {
            return;
        }
        G2DDrawingTool old = getTool(currentTool);
        if (old != null && old.getLastMouseEvent() != null) {
            try {
                old.notifyToolLostFocus();
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            }
        }
        currentTool = index;
    }

    public void addToolUpdateListener(G2DToolUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeToolUpdateListener(G2DToolUpdateListener listener) {
        listeners.remove(listener);
    }

    public void dispatchToolSelectionUpdate() {
        WmiController tool = getCurrentTool();
        for (G2DToolUpdateListener l : listeners) {
            l.toolChanged(tool, currentTool);
        }
    }

    public void dispatchToolStyleUpdate(WmiController tool) {
        int index = tools.indexOf(tool);
        for (G2DToolUpdateListener l : listeners) {
            l.toolStyleChanged(tool, index);
        }
    }

    public void dispatchStylesUpdate() {
        for (G2DToolUpdateListener l : listeners) {
            l.stylesUpdated();
        }
    }
}

/*
 * Holds the pen tool state for one document: the selected tool, the pencil and highlighter styles,
 * and the eraser size and mode. One instance per document is kept in a static map.
 * getPenToolSettings creates an instance on first request unless told not to, and the instance
 * stays in the map until removePenToolSettings is called. Styles are read lazily from the
 * document's styles on first use, and each setter notifies the registered PenToolUpdateListeners.
 */
package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PenToolSettings {

    private static final String DEFAULT_PENCIL_STYLE = "Pencil 1";
    private static final String DEFAULT_HIGHLIGHTER_STYLE = "Highlighter 1";

    private static HashMap documentToSettingsMap = new HashMap();

    private int tool = PenTool.PENCIL_TOOL;
    /**
     * Listeners are notified in the order they were added. A listener added twice is notified
     * twice, and remove drops only its first occurrence.
     */
    private ArrayList toolSelectionListeners = new ArrayList();

    private WmiAttributeSet pencilStyle = null;
    private WmiAttributeSet highlighterStyle = null;

    private WmiMathDocumentModel doc = null;

    //Eraser style settings
    private int eraserSize = PenEraserTool.DEFAULT_ERASER_SIZE;
    private int eraserMode = PenEraserTool.BLOCK_ERASER_MODE;

    private PenToolSettings(WmiMathDocumentModel doc) {
        this.doc = doc;
    }

    public int getPenTool() {
        return tool;
    }

    /**
     * Listeners are notified even when the tool value is unchanged.
     */
    public void setPenTool(int tool) {
        this.tool = tool;
        fireToolSelectionUpdate();
    }

    public void addToolUpdateListener(PenToolUpdateListener l) {
        toolSelectionListeners.add(l);
    }

    public void removeToolUpdateListener(PenToolUpdateListener l) {
        toolSelectionListeners.remove(l);
    }

    public void fireToolSelectionUpdate() {
        for (int i = 0; i < toolSelectionListeners.size(); i++)
            ((PenToolUpdateListener) toolSelectionListeners.get(i))
                    .toolChanged(tool);
    }

    public void fireToolStyleUpdate(int tool) {
        for (int i = 0; i < toolSelectionListeners.size(); i++)
            ((PenToolUpdateListener) toolSelectionListeners.get(i))
                    .toolStyleChanged(tool);
    }

    public void fireStyleChangeUpdate() {
        for (int i = 0; i < toolSelectionListeners.size(); i++)
            ((PenToolUpdateListener) toolSelectionListeners.get(i))
                    .stylesUpdated();
    }

    public WmiAttributeSet getHighlighterStyle()
            throws WmiNoReadAccessException {
        // A lookup that finds nothing leaves the field null, so the document is searched again on
        // the next call. Once found, the style is cached until setHighlighterStyle replaces it.
        if (highlighterStyle == null)
            highlighterStyle = updateAttributes(4,
                    DEFAULT_HIGHLIGHTER_STYLE);
        return highlighterStyle;
    }

    public void setHighlighterStyle(WmiAttributeSet highlighterStyle) {
        this.highlighterStyle = highlighterStyle.copyAttributes();
        fireToolStyleUpdate(PenTool.HILITER_TOOL);
    }

    public WmiAttributeSet getPencilStyle() throws WmiNoReadAccessException {
        if (pencilStyle == null)
            pencilStyle = updateAttributes(3,
                    DEFAULT_PENCIL_STYLE);
        return pencilStyle;
    }

    public void setPencilStyle(WmiAttributeSet pencilStyle) {
        this.pencilStyle = pencilStyle.copyAttributes();
        fireToolStyleUpdate(PenTool.PENCIL_TOOL);
    }

    /**
     * Only the pencil and highlighter have a style; the eraser, selection and any other tool value
     * give null.
     */
    public WmiAttributeSet getCurrentToolStyle()
            throws WmiNoReadAccessException {

        switch (getPenTool()) {
        case PenTool.HILITER_TOOL:
            return getHighlighterStyle();
        case PenTool.PENCIL_TOOL:
            return getPencilStyle();
        default:
            return null;

        }

    }

    /**
     * Tries the named default style of the given type first, then walks that type's style names
     * and stops at the first that resolves. For example, if the default is missing and the names
     * are X then Y with X unresolved, Y is used. Returns null when none resolve, otherwise the
     * result of copyAttributes.
     */
    private WmiAttributeSet updateAttributes(int type, String defaultStyle)
            throws WmiNoReadAccessException {
        WmiAttributeSet attrs = doc.getStyle(type, defaultStyle);
        if (attrs == null) {
            Iterator styleIter = doc.getStyleNames(type);
            while (styleIter.hasNext() && attrs == null) {
                String nextName = (String) styleIter.next();
                attrs = doc.getStyle(type, nextName);
            }
        }
        if (attrs != null)
            return attrs.copyAttributes();

        else
            return null;

    }

    public int getEraserSize() {
        return eraserSize;
    }

    /**
     * Size and mode changes share the ERASER_TOOL notification, so a listener learns only that the
     * eraser style changed.
     */
    public void setEraserSize(int eraserSize) {
        this.eraserSize = eraserSize;
        fireToolStyleUpdate(PenTool.ERASER_TOOL);
    }

    public int getEraserMode() {
        return eraserMode;
    }

    public void setEraserMode(int eraserMode) {
        this.eraserMode = eraserMode;
        fireToolStyleUpdate(PenTool.ERASER_TOOL);
    }

    private static PenToolSettings createPenToolSettings(
            WmiMathDocumentModel doc) {
        PenToolSettings settings = new PenToolSettings(doc);
        documentToSettingsMap.put(doc, settings);
        return settings;
    }

    /**
     * Calls the two-argument form with create set to true, so the result is never null.
     */
    public static PenToolSettings getPenToolSettings(WmiMathDocumentModel doc) {
        return getPenToolSettings(doc, true);
    }

    /**
     * Looks for a PenToolSettings object associated with the document. If it
     * does not exist yet then it creates a new one if create is true. Otherwise
     * it returns null.
     *
     * @param doc the document whose settings are requested
     * @param create whether to create the settings if none exist
     * @return the settings for the document, or null
     */
    public static PenToolSettings getPenToolSettings(WmiMathDocumentModel doc,
            boolean create) {
        PenToolSettings settings = (PenToolSettings) documentToSettingsMap
                .get(doc);
        if (settings == null && create) {
            settings = createPenToolSettings(doc);
        }
        return settings;
    }

    public static void removePenToolSettings(WmiMathDocumentModel doc) {
        documentToSettingsMap.remove(doc);
    }

}

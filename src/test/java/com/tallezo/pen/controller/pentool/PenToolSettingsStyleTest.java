/*
 * Checks how PenToolSettings picks the pencil and highlighter styles for a document and keeps them
 * per document. Each document is write-locked while styles are set and looked up, and its settings
 * are removed in finally before unlocking, so no settings outlive the test.
 */
package com.tallezo.pen.controller.pentool;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * How the pencil and highlighter find the style they draw with: the document's "Pencil 1" /
 * "Highlighter 1", else the first style of the family, as a copy kept per document.
 */
class PenToolSettingsStyleTest {

    /**
     * Builds a named stroke style that holds only a colour and a width, with the width boxed as an
     * Integer.
     */
    private static PenStrokeStyleAttributeSet style(String name, Color color, int width) {
        PenStrokeStyleAttributeSet style = new PenStrokeStyleAttributeSet(name);
        style.addAttribute("pen-color", color);
        style.addAttribute("pen-width", Integer.valueOf(width));
        return style;
    }

    @Test
    void theToolStyleIsACopyOfTheDefaultOrElseTheFirstStyleOfItsFamily() throws Exception {
        PenDocumentModel doc = new PenDocumentModel();
        WmiModelLock.writeLock(doc, true);
        try {
            // Fine is added before Pencil 1, so a lookup that returns Pencil 1 shows that the
            // named default wins over the first style of the family.
            doc.setPencilStyle(style("Fine", Color.GREEN, 1));
            doc.setPencilStyle(style("Pencil 1", Color.BLACK, 2));
            PenToolSettings settings = PenToolSettings.getPenToolSettings(doc);
            PenStrokeStyleAttributeSet pencil = (PenStrokeStyleAttributeSet) settings.getPencilStyle();
            assertEquals("Pencil 1", pencil.getStyleName());
            // The copy is kept: edits to it (the settings panel's) reach the tool, not the document.
            pencil.addAttribute("pen-width", Integer.valueOf(9));
            assertSame(pencil, settings.getPencilStyle());
            // The document's Pencil 1 still reads width 2 after the copy was set to 9, so the
            // settings hold a copy of their own.
            assertEquals(2f, doc.getPencilStyle("Pencil 1").getWidth());

            // No highlighter style yet: none, and the lookup is tried again later.
            assertNull(settings.getHighlighterStyle());
            doc.setHighlighterStyle(style("Marker", Color.ORANGE, 12));
            // Once a highlighter style exists, the next call finds it, even though it is named
            // Marker rather than Highlighter 1.
            assertEquals("Marker", ((PenStrokeStyleAttributeSet) settings.getHighlighterStyle()).getStyleName());

            // Another document has settings of its own.
            PenDocumentModel other = new PenDocumentModel();
            WmiModelLock.writeLock(other, true);
            try {
                // This document has only Fine, so its pencil falls back to the first style of the
                // family.
                other.setPencilStyle(style("Fine", Color.GREEN, 1));
                PenToolSettings otherSettings = PenToolSettings.getPenToolSettings(other);
                assertNotSame(settings, otherSettings);
                assertEquals("Fine", ((PenStrokeStyleAttributeSet) otherSettings.getPencilStyle()).getStyleName());
            } finally {
                PenToolSettings.removePenToolSettings(other);
                WmiModelLock.writeUnlock(other);
            }
        } finally {
            PenToolSettings.removePenToolSettings(doc);
            WmiModelLock.writeUnlock(doc);
        }
    }
}

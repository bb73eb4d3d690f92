/*
 * Builds strokes from coordinate pairs in a write-locked document and checks PenStrokeUtil's hit
 * tests for a square and a rectangle. It also checks blockEraseStroke, which returns null on a
 * miss. Otherwise it returns new strokes for the runs of packets outside the square, copying the
 * original's pen attributes and packets and leaving the original unchanged.
 */
package com.tallezo.pen.util;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The hit tests and the block cut that the eraser and the selection tool rest on. The eraser's
 * square has its top left corner at the pointer and runs size pixels right and down.
 */
class PenStrokeUtilEraseTest {

    /**
     * A new document for each test, write-locked before it and unlocked after, since strokes are
     * created and changed inside it.
     */
    private PenDocumentModel doc;

    @BeforeEach
    void lock() {
        doc = new PenDocumentModel();
        WmiModelLock.writeLock(doc, true);
    }

    @AfterEach
    void unlock() {
        WmiModelLock.writeUnlock(doc);
    }

    private PenStrokeModel stroke(float... xy) throws Exception {
        PenStrokeModel stroke = new PenStrokeModel(doc, 3, 3, Color.BLUE);
        // An extra attribute, so the tests can see that attributes beyond colour and width reach
        // the pieces too.
        stroke.addAttribute("pen-opacity", Float.valueOf(0.5f));
        for (int i = 0; i < xy.length; i += 2) {
            stroke.addPacket(xy[i], xy[i + 1]);
        }
        return stroke;
    }

    private static List<String> packets(PenStrokeModel stroke) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < stroke.getPacketCount(); i++) {
            PenStrokePacket p = stroke.getPacket(i);
            // Coordinates are truncated to ints for comparison.
            out.add((int) p.x + "," + (int) p.y);
        }
        return out;
    }

    @Test
    void theEraserSquareHitsAStrokeThroughAPacketOrASegment() throws Exception {
        PenStrokeModel line = stroke(0, 0, 10, 0, 20, 0, 60, 0);
        // The square spans x 8..12 and y -2..2, so it contains the packet at (10, 0).
        assertTrue(PenStrokeUtil.strokeContainsPoint(line, 8, -2, 4)); // holds the packet (10, 0)
        // The square spans x 35..45 and y -5..5; no packet lies inside it, but the segment from 20
        // to 60 at y 0 passes through it.
        assertTrue(PenStrokeUtil.strokeContainsPoint(line, 35, -5, 10)); // only the segment 20..60 crosses it
        assertFalse(PenStrokeUtil.strokeContainsPoint(line, 35, 2, 10)); // below the line
        // The square spans x 61..71, beyond the last packet at 60.
        assertFalse(PenStrokeUtil.strokeContainsPoint(line, 61, -5, 10)); // past its end
        // The square spans y -12..-2 and never reaches the line at y 0.
        assertFalse(PenStrokeUtil.strokeContainsPoint(line, 30, -12, 10)); // the square runs down from the pointer
        // A marquee of no size (a click) still counts as one pixel.
        assertTrue(PenStrokeUtil.strokeIntersectsRectangle(line, new Rectangle(40, 0, 0, 0)));
        // A null rectangle is a miss, not an error.
        assertFalse(PenStrokeUtil.strokeIntersectsRectangle(line, null));
    }

    @Test
    void blockEraseSplitsTheStrokeAroundTheSquareAndKeepsItsLook() throws Exception {
        PenStrokeModel line = stroke(0, 0, 10, 0, 20, 0, 30, 0, 40, 0);
        // The square spans y 5..15 and misses the line.
        assertNull(PenStrokeUtil.blockEraseStroke(line, 0, 5, 10)); // a miss changes nothing

        // The square spans x 15..25 and removes only the packet at 20, leaving 0..10 and 30..40.
        PenStrokeModel[] pieces = PenStrokeUtil.blockEraseStroke(line, 15, -5, 10);
        assertEquals(2, pieces.length);
        assertEquals(List.of("0,0", "10,0"), packets(pieces[0]));
        assertEquals(List.of("30,0", "40,0"), packets(pieces[1]));
        for (PenStrokeModel piece : pieces) {
            assertNotSame(line, piece);
            assertSame(doc, piece.getDocument());
            assertEquals(Color.BLUE, piece.getAttributesForRead().getAttribute("pen-color"));
            assertEquals(3, ((Number) piece.getAttributesForRead().getAttribute("pen-width")).intValue());
            assertEquals(0.5f, ((Number) piece.getAttributesForRead().getAttribute("pen-opacity")).floatValue());
        }
        // the stroke itself is left as it was, and the pieces hold copies of its packets
        pieces[0].getPacket(0).x = 99;
        assertEquals(List.of("0,0", "10,0", "20,0", "30,0", "40,0"), packets(line));

        // A cut at the end leaves one piece; a segment crossed between two packets is cut too.
        assertEquals(List.of("0,0", "10,0", "20,0", "30,0"),
                packets(PenStrokeUtil.blockEraseStroke(line, 38, -2, 4)[0]));
        // The square spans x 25..35, which holds no packet but crosses the segment 10..50; the cut
        // leaves pieces ending at 10 and starting at 50.
        PenStrokeModel[] crossed = PenStrokeUtil.blockEraseStroke(stroke(0, 0, 10, 0, 50, 0, 60, 0), 25, -5, 10);
        assertEquals(List.of("0,0", "10,0"), packets(crossed[0]));
        assertEquals(List.of("50,0", "60,0"), packets(crossed[1]));

        // Pieces of a single packet are dropped, so a short stroke cut in the middle disappears.
        PenStrokeModel[] none = PenStrokeUtil.blockEraseStroke(stroke(0, 0, 40, 0), 15, -5, 10);
        assertNotNull(none);
        assertEquals(0, none.length);
    }
}

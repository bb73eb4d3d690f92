/*
 * Builds a character model without ink: one candidate at confidence 1.0, selected at once, in a 20
 * by 20 box placed by its index.
 */
package com.tallezo.pen.recognition.model.character;

import java.awt.Rectangle;

/**
 * A character that is not backed by ink, e.g. one read from a LaTeX string. It has the single
 * candidate name and a synthetic box that moves right with its reading-order index.
 */
public class PenHiddenCharacter extends PenCharacterModel {

    private static final long serialVersionUID = -6480346016390216412L;

    /** Size of the synthetic box. */
    static final int WIDTH = 20;
    static final int HEIGHT = 20;

    public PenHiddenCharacter(String name, int index) {
        addCandidate(name, 1.0);
        // Index 3 gives a box from x = 60 to 80, so the boxes of consecutive indices touch without
        // overlapping.
        bounds = new Rectangle(index * WIDTH, 0, WIDTH, HEIGHT);
        selectBestCandidate();
    }
}

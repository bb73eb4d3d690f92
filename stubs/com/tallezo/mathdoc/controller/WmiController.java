// Stand-in for the absent document framework (com.tallezo.mathdoc): the input listeners a view's controller provides (none by default).
package com.tallezo.mathdoc.controller;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface WmiController {
    default KeyListener getKeyListener() {
        return null;
    }

    default MouseListener getMouseListener() {
        return null;
    }

    default MouseMotionListener getMouseMotionListener() {
        return null;
    }
}

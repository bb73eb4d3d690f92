// Stand-in for the absent document framework (com.tallezo.mathdoc): the input listeners a view's controller provides (any may be null).
package com.tallezo.mathdoc.controller;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public interface WmiController {
    KeyListener getKeyListener();

    MouseListener getMouseListener();

    MouseMotionListener getMouseMotionListener();

    MouseWheelListener getMouseWheelListener();
}

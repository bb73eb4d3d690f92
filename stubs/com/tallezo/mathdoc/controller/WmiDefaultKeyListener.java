// Stand-in for the absent document framework (com.tallezo.mathdoc): default key handling of a controller (none).
package com.tallezo.mathdoc.controller;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class WmiDefaultKeyListener extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
    }
}

/*
 * Callbacks from PenToolSettings for tool selection, per-tool style, and style-list changes.
 */
package com.tallezo.pen.controller.pentool;

public interface PenToolUpdateListener {

    public void toolChanged(int newTool);

    public void toolStyleChanged(int tool);

    public void stylesUpdated();
}

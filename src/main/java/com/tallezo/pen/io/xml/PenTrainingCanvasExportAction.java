/*
 * Exports training canvases exactly as border canvases, so they also use the inherited canvas
 * attribute list.
 */
package com.tallezo.pen.io.xml;

public class PenTrainingCanvasExportAction extends PenBorderCanvasExportAction
{
}

/*
 * Exports border canvases with the inherited canvas attribute list and adds nothing of its own.
 */
package com.tallezo.pen.io.xml;

public class PenBorderCanvasExportAction extends PenCanvasExportAction
{

}

package com.tallezo.pen.io.xml;

/**
 * During export, a {@link PenPageModel} will perform the actions necessary
 * to write its contents to a file.
 */
public class PenPageExportAction extends PenCanvasExportAction
{

}

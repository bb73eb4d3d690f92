package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;

/**
 * Upon export, the stroke collection performs the actions necessary
 * to write its contents to a file.
 */
public class PenStrokeCollectionExportAction extends WmiXMLBlockExportAction
{

}

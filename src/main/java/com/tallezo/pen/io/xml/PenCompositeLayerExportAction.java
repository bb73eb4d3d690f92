package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;

/**
 * During export, a {@link PenCompositeLayerModel} will perform the actions necessary
 * to write its contents to a file.
 */
public class PenCompositeLayerExportAction extends WmiXMLBlockExportAction
{

}

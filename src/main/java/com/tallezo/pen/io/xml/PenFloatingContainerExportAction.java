package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;

/**
 * During export, a {@link PenFloatingContainerModel} will perform the actions necessary
 * to write its contents to a file.
 */
public class PenFloatingContainerExportAction extends WmiXMLBlockExportAction
{

}

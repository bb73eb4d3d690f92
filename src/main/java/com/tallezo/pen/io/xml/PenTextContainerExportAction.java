package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;

/**
 * Upon export, the text container performs the actions necessary
 * to write its contents to a file.
 */
public class PenTextContainerExportAction extends WmiXMLBlockExportAction
{

}

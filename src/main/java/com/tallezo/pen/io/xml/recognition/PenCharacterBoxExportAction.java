/*
 * Exports a character box as one element whose text body lists the contents of its text
 * candidates, instead of exporting child elements. openModel lets the base action write the
 * opening tag. During that call, processStructuralAttributes adds depth, bounds and the stroke
 * count of the first child. The candidate texts are then appended, separated by ", ". Because
 * processChildModels is false, the base hasChildren is always false, so the children are never
 * visited.
 */
package com.tallezo.pen.io.xml.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenAttributeConstants;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;

import java.io.IOException;

/**
 * Export action for a structural box representing a character box
 *
 */
public class PenCharacterBoxExportAction extends PenStructuralBoxXMLExportAction {

    /**
     * Children are not exported; the text candidates are written as contents instead.
     */
    public boolean processChildModels() {
        // The base hasChildren uses this value, so it returns false for every model and no child
        // element is exported.
        return false;
    }

    /**
     * @see com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportAction#shouldFormatContents()
     */
    protected boolean shouldFormatContents() {
        // With this false, the base openModel always ends the opening tag with ">" and adds no
        // newline, which leaves the text inline right after the tag.
        return false;
    }

    public void openModel(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        super.openModel(exportFormatter, model);

        // Assumes the box's first child is a composite whose children are all PenTextBoxModel; any
        // other type here throws ClassCastException.
        WmiCompositeModel candidates = (WmiCompositeModel) ((WmiCompositeModel)model).getChild(0); // This is the FIRST candidate

        // For three candidates with contents a, b and c, the output is "a, b, c"; an empty
        // candidate list writes nothing after the opening tag.
        for (int i = 0; i < candidates.getChildCount(); i++) {
            exportFormatter.writeText(((PenTextBoxModel)candidates.getChild(i)).getContents());

            if (i < candidates.getChildCount() - 1) { // if not last candidate
                exportFormatter.writeBinary(", ");
            }
        }
    }

    /**
     * @see com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportAction#processStructuralAttributes(com.tallezo.mathdoc.io.WmiExportFormatter, com.tallezo.mathdoc.model.WmiModel)
     */
    protected void processStructuralAttributes(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        // The base call writes depth and bounds first. This method runs inside the base openModel
        // before ">" is written, so the stroke count lands in the opening tag.
        super.processStructuralAttributes(exportFormatter, model);
        if (model instanceof PenStructuralBoxModel) {
            WmiModel textCandidateModel = ((PenStructuralBoxModel) model).getChild(0);
            // If the first child is some other model, no stroke count attribute is written.
            if (textCandidateModel instanceof PenTextCandidateBoxModel) {
                exportFormatter.writeAttribute(PenAttributeConstants.STRUCTURAL_BOX_CHAR_STROKE_COUNT, new Integer(((PenTextCandidateBoxModel) textCandidateModel).getStrokeCount()));
            }
        }
    }
}

package com.tallezo.pen.io.xml.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenAttributeConstants;
import com.tallezo.pen.model.PenBoundingBoxModel;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Export action for a structural box model
 *
 */
public class PenStructuralBoxXMLExportAction extends WmiXMLBlockExportAction {

    /**
     * Override to extend functionality so that we don't write out the children
     * of the structural boxes.
     *
     * @see com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction#hasChildren(com.tallezo.mathdoc.model.WmiModel)
     */
    protected boolean hasChildren(WmiModel wmiModel) throws WmiNoReadAccessException {
        // processChildModels() is tested last, so a subclass that returns false is treated as
        // childless even when it has children.
        return (wmiModel instanceof WmiCompositeModel && ((WmiCompositeModel) wmiModel).getChildCount() > 0 && processChildModels());
    }

    /**
     * Override to extend functionality, structured boxes have the same behaviour as xml blocks
     * @return true - structured boxes do have the structure we are looking for
     */
    protected boolean shouldFormatContents() {
        return true;
    }

    protected void processStructuralAttributes(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (exportFormatter instanceof PenStructuralBoxXMLExportFormatter) {
            // Write out the 'depth' attribute
            PenStructuralBoxXMLExportFormatter structuralFormatter = (PenStructuralBoxXMLExportFormatter) exportFormatter;
            // This is the level before this box's own pushLevel. A top-level box gets depth 0 and
            // its direct children get depth 1.
            exportFormatter.writeAttribute(PenAttributeConstants.STRUCTURAL_BOX_DEPTH, new Integer(structuralFormatter.getLevel()));
        }

        if (model instanceof PenBoundingBoxModel) {
            Rectangle bounds = ((PenBoundingBoxModel) model).getBounds();
            // With null bounds, none of the four bounds attributes are written.
            if(bounds != null) {
                exportFormatter.writeAttribute(PenAttributeConstants.BOUNDS_X, new Integer(bounds.x));
                exportFormatter.writeAttribute(PenAttributeConstants.BOUNDS_Y, new Integer(bounds.y));
                exportFormatter.writeAttribute(PenAttributeConstants.BOUNDS_WIDTH, new Integer(bounds.width));
                exportFormatter.writeAttribute(PenAttributeConstants.BOUNDS_HEIGHT, new Integer(bounds.height));
            }
        }
    }

    /**
     * Writes the opening tag with indentation and structural attributes.
     *
     * @see com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction#openModel(com.tallezo.mathdoc.io.WmiExportFormatter, com.tallezo.mathdoc.model.WmiModel)
     */
    public void openModel(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        // Null arguments produce no output and no pushLevel. closeModel has the same guard, so the
        // level stays balanced.
        if (exportFormatter == null || model == null) {
            return;
        }

        PenStructuralBoxXMLExportFormatter structFormatter = null;
        if (exportFormatter instanceof PenStructuralBoxXMLExportFormatter) {
            structFormatter = (PenStructuralBoxXMLExportFormatter) exportFormatter;
            // write indent first, and then reenter the formatter
            structFormatter.writeIndent();
        }
        // closeModel calls closeCompositeModel directly only in the self-closing case.
        exportFormatter.openCompositeModel(model.getTag());

        exportFormatter.writeBinary("<" + getTagText(model)); //$NON-NLS-1$

        WmiAttributeSet attributes = getAttributes(model);
        if (attributes != null && attributes.getAttributeCount() > 0) {
            processAttributes(attributes, exportFormatter);
        }

        processStructuralAttributes(exportFormatter, model);

        // The tag is left unterminated only when contents are formatted and there are no children.
        // closeModel then finishes it with "/>".
        if (!shouldFormatContents() || hasChildren(model)) {
            exportFormatter.writeBinary(">"); //$NON-NLS-1$
            if (shouldFormatContents()) {
                exportFormatter.writeBinary("\n");
            }
        }

        // The push comes after the tag and depth attribute are written, so both use the parent's
        // level. closeModel must pop exactly once to match.
        if (structFormatter != null) {
            // Now push the formatter level
            structFormatter.pushLevel();
        }
    }

    /**
     * Overriding the close tag to add new line at end
     *
     *
     * @see com.tallezo.mathdoc.io.WmiExportAction#closeModel(com.tallezo.mathdoc.io.WmiExportFormatter,
     *      com.tallezo.mathdoc.model.WmiModel)
     */
    public void closeModel(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (model == null || exportFormatter == null){
            // Do nothing if either is null
            return;
        }

        // hasChildren does not depend on the formatter level, so computing it before the pop gives
        // the same answer as after.
        boolean hasChildren = hasChildren(model);
        if (exportFormatter instanceof PenStructuralBoxXMLExportFormatter) {
            PenStructuralBoxXMLExportFormatter structuralFormatter = (PenStructuralBoxXMLExportFormatter) exportFormatter;
            // Pop the structural formatter before doing anything
            structuralFormatter.popLevel();
            // The closing tag is indented to match the opening tag only when children were written
            // on their own lines.
            if (shouldFormatContents() && hasChildren) {
                structuralFormatter.writeIndent();
            }
        }

        // This matches openModel, which left the opening tag without ">" in exactly this case.
        if (!hasChildren && shouldFormatContents()) {
            exportFormatter.closeCompositeModel(model.getTag());
            exportFormatter.writeBinary("/>");
        } else {
            super.closeModel(exportFormatter, model);
        }
        // Every box ends with a newline, so the next sibling's indent starts at the beginning of a
        // line.
        exportFormatter.writeBinary("\n");
    }
}

package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.structural.geometric.PenStructuralCharacterUtil;
import com.tallezo.pen.util.PenBoundingBoxUtil;

/**
 * This preprocessor inserts attribute nodes for various types of vertical run boxes.
 *     The purpose of these attributes is to be able to determine which type of vertical
 *     run we have based on the structure of its children.  For example, the presence or
 *     absence of an operator character with respect to horizontal lines can determine
 *     whether we are dealing with overbar/underbar or sub/superscripts.
 *     Four categories are assigned as attributes:
 *     - above-below: Detected by the presence of three children in a vertical run.
 *     - above: Indicates an op1 over an overbar.  Detected by a fixed structure of 
 *          two children in the vertical run box with the first being non-horizontal
 *          and the second being horizontal
 *     - below: Indicates an op1 under an underbar.  Detected by a fixed structure of
 *          two children in vertical run box with the first being horizontal (or a
 *          large operator) and the second being non-horizontal.
 *     - subsup: Indicates a sub and/or superscript.  Detected by a fixed structure
 *          of two children in the vertical run with both children being non-horizontal.
 * 
 * @see PenBoxTransformationPreprocessor
 * @see PenVirtualLineRemovalPreprocessor
 */
public class PenVerticalRunPreprocessor implements PenBoxTransformationPreprocessor
{
    /**
     * Attribute key added to vertical run boxes. Its value is always one of the VR_TYPE_ constants
     * below.
     */
    public static final String VR_TYPE_KEY       = "vrun-type";
    public static final String VR_TYPE_ABOVE_BELOW = "above-below";
    public static final String VR_TYPE_ABOVE       = "above";
    public static final String VR_TYPE_BELOW       = "below";
    public static final String VR_TYPE_SUBSUP      = "subsup";
    
    /** 
     * Inserts attributes for vertical run boxes
     */
    public PenStructuralBoxModel transform(PenStructuralBoxModel boxModel) 
        throws WmiNoReadAccessException, WmiNoWriteAccessException 
    {
        // Character boxes are leaves. They are neither classified nor descended into.
        WmiModelTag tag = boxModel.getTag();
        if ( tag != PenModelTag.CHARACTER_BOX ) {
            if ( tag == PenModelTag.VERTICAL_RUN_BOX ) {
                String vrunType = null;
                // Runs with a child count other than two or three get no attribute at all.
                int childCount = boxModel.getChildCount();
                if ( childCount == 2 ) {
                    PenStructuralBoxModel firstChild = (PenStructuralBoxModel)boxModel.getChild(0);
                    PenStructuralBoxModel secondChild = (PenStructuralBoxModel)boxModel.getChild(1);
                    // Order matters here. A large operator or line in the first slot wins over a
                    // line in the second, so a line in both slots yields below.
                    if ( isLargeOperator(firstChild) || isHorizontalLine(firstChild) ) {
                        vrunType = VR_TYPE_BELOW;
                    }
                    else if ( isHorizontalLine(secondChild) ) {
                        vrunType = VR_TYPE_ABOVE;
                    }
                    else {
                        // Two children where neither the top is a line or large operator nor the
                        // bottom is a line are treated as a script pair.
                        vrunType = VR_TYPE_SUBSUP;
                    }
                }
                else if ( childCount == 3 ) {
                    // Three children are classified by count alone. Their contents are never
                    // inspected.
                    vrunType = VR_TYPE_ABOVE_BELOW;
                }
                if ( vrunType != null ) {
                    boxModel.addAttribute(VR_TYPE_KEY, vrunType);
                }
            }
            
            // Recursively call transform() on each child
            for ( int i = 0; i < boxModel.getChildCount(); i++ ) {
                // Recursion runs after this box is tagged, so nested vertical runs are classified
                // too. Children are visited in place and never replaced.
                transform((PenStructuralBoxModel)boxModel.getChild(i));
            }
        }
        return boxModel;
    }
    
    /**
     * Determines if the candidate box model represents a horizontal line
     */
    private boolean isHorizontalLine(PenStructuralBoxModel boxModel)
        throws WmiNoReadAccessException 
    {
        // Only a horizontal run wrapping exactly one character box can count. A bare character box
        // or a run of several characters gives false.
        boolean isLine = false;
        if ( boxModel.getTag() == PenModelTag.HORIZONTAL_RUN_BOX ) {
            if ( boxModel.getChildCount() == 1 ) {
                PenStructuralBoxModel child = (PenStructuralBoxModel)boxModel.getChild(0);
                if ( child.getTag() == PenModelTag.CHARACTER_BOX ) {
                    isLine = PenBoundingBoxUtil.isHorizontalLine(child);
                }
            }
        }
        return isLine;
    }
    
    /**
     * Determines if the candidate box model represents a large operator character (i.e.
     *     sum, integral, product) or the pi symbol)
     */
    private boolean isLargeOperator(PenStructuralBoxModel boxModel)
        throws WmiNoReadAccessException 
    {
        boolean isLargeOp = false;
        if ( boxModel.getTag() == PenModelTag.HORIZONTAL_RUN_BOX ) {
            if ( boxModel.getChildCount() == 1 ) {
                PenStructuralBoxModel child = (PenStructuralBoxModel)boxModel.getChild(0);
                if ( child.getTag() == PenModelTag.CHARACTER_BOX ) {
                    // Pi is grouped with large operators, so a pi in the first slot of a two-child
                    // run yields below, like a sum or integral.
                    isLargeOp =(PenStructuralCharacterUtil.isLargeOperator(child) || 
                                PenStructuralCharacterUtil.isResultCharacter(child, "\u03c0"));
                }
            }
        }
        return isLargeOp;
    }
}

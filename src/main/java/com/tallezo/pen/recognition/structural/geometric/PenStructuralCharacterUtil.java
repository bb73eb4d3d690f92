/*
 * Answers questions about a recognised character box by reading the best recognition candidate
 * beneath it: whether its text is one of some given strings, and which structural type the
 * character database assigns to it. The layout predicates build on getCharacterClassification and
 * treat 0 as having no structural type.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenBoundingBoxUtil;
import com.tallezo.util.WmiMathEntityNameMapper;

public class PenStructuralCharacterUtil {
    private PenStructuralCharacterUtil(){
        // prevent construction
    }

    /**
     * True only when box is a structural character box whose first child is a text candidate box
     * with a best candidate whose contents equal one of the strings. The elements of contents must
     * be non-null, since equals is called on them. A character box with any other first child gets
     * a diagnostic printed to standard output and yields false.
     */
    public static boolean isResultCharacter(PenBoundingBoxModel box, String[] contents) throws WmiNoReadAccessException {
        boolean retval = false;
        if(box instanceof PenStructuralBoxModel && box.getTag() == PenModelTag.CHARACTER_BOX){
            PenStructuralBoxModel struct = (PenStructuralBoxModel)box;
            if(struct.getChild(0) instanceof PenTextCandidateBoxModel){
                PenTextCandidateBoxModel candidate = (PenTextCandidateBoxModel)struct.getChild(0);
                PenTextBoxModel result = (PenTextBoxModel)candidate.getBestCandidate();
                if(result != null){
                    for(int i=0; i<contents.length; i++){
                        if(contents[i].equals(result.getContents())){
                            retval = true;
                            break;
                        }
                    }
                }
            } else {
                System.out.println("Corrupt character box?");
                System.out.println(box);
            }
        }
        return retval;
    }

    public static boolean isResultCharacter(PenBoundingBoxModel box, String content) throws WmiNoReadAccessException {
        return isResultCharacter(box, new String[]{content});
    }

    public static boolean doesntTakeIndices(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        return false;
    }

    public static boolean isLargeOperator(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        return getCharacterClassification(box) == PenCharacterDatabase.TYPE_STRUCTURAL_RANGEOP;
    }

    /**
     * A horizontal line counts as centred, and so does a box with classification 0 (not a
     * character box, no candidate, or unknown to the database).
     */
    public static boolean isCenteredRight(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        boolean retval = PenBoundingBoxUtil.isHorizontalLine(box);
        if(!retval){
            retval = getCharacterClassification(box) == 0;
        }
        return retval;
    }

    public static boolean isCenteredLeft(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        boolean retval = PenBoundingBoxUtil.isHorizontalLine(box);
        if(!retval){
            retval = getCharacterClassification(box) == 0;
        }
        return retval;
    }

    public static boolean isRoot(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        return getCharacterClassification(box) == PenCharacterDatabase.TYPE_STRUCTURAL_ROOT;
    }

    /**
     * Returns 0 unless the same checks as isResultCharacter pass and the database knows the
     * character.
     */
    public static int getCharacterClassification(PenBoundingBoxModel box) throws WmiNoReadAccessException {
        int classification = 0;
        if(box instanceof PenStructuralBoxModel && box.getTag() == PenModelTag.CHARACTER_BOX){
            PenStructuralBoxModel struct = (PenStructuralBoxModel)box;
            if(struct.getChild(0) instanceof PenTextCandidateBoxModel){
                PenTextCandidateBoxModel candidate = (PenTextCandidateBoxModel)struct.getChild(0);
                PenTextBoxModel result = (PenTextBoxModel)candidate.getBestCandidate();
                if(result != null){
                    PenCharacterDatabase db = PenRecognizerFactory.getCharacterDatabase();
                    String content = result.getContents();
                    // Only the first character is looked up as an entity; when it has an entity
                    // name N the key becomes &N;, otherwise the whole contents are the key. The
                    // contents must be non-empty, because charAt(0) throws on an empty string.
                    String toCheck = WmiMathEntityNameMapper.getEntityName(content.charAt(0));
                    if(toCheck == null){
                        toCheck = content;
                    } else {
                        toCheck = "&" + toCheck + ";";
                    }

                    int id = db.getCharacterID(toCheck);
                    // getCharacterID signals an unknown key with a value below 0, which leaves the
                    // classification at 0.
                    if(id > -1){
                        classification = db.getCharacterStructuralType(id);
                    }
                }
            }
        }

        return classification;
    }
}

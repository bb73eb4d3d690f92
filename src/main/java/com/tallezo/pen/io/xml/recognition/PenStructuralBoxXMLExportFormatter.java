package com.tallezo.pen.io.xml.recognition;

import com.tallezo.mathdoc.io.xml.WmiXMLExportFormatter;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.util.encoder.AbstractStringEncoder;

import java.io.IOException;

/**
 * A structural box XML Export formatter. The purpose of this formatter is to:
 * a) Produce a very small XML
 * b) Want to be able to trace levels in the hierarchy
 *
 */
public class PenStructuralBoxXMLExportFormatter extends WmiXMLExportFormatter {

    /**
     * For formatting the XML
     */
    private static final String INDENT = "    ";
    /**
     * Counts the structural boxes currently open. pushLevel and popLevel must be called in pairs,
     * and nothing bounds the value.
     */
    private int level = 0;


    /**
     * @see com.tallezo.mathdoc.io.WmiExportFormatter#ignoreHiddenModels()
     */
    public boolean ignoreHiddenModels() {
        return false;
    }

    /**
     * @see com.tallezo.mathdoc.io.xml.WmiXMLExportFormatter#canSetEncoder()
     */
    public boolean canSetEncoder() {
        return false;
    }

    /**
     * @see com.tallezo.mathdoc.io.xml.WmiXMLExportFormatter#createDefaultEncoder()
     */
    protected AbstractStringEncoder createDefaultEncoder() {
        return null;
    }

    /**
     * Registers the structural box export actions for the structural box tags
     */
    protected void hashActions() {
        super.hashActions();

        // One action instance is shared by all plain box tags. It holds no fields, and the nesting
        // level lives in this formatter.
        PenStructuralBoxXMLExportAction blockBoxAction = new PenStructuralBoxXMLExportAction();
        addAction(PenModelTag.HORIZONTAL_RUN_BOX, blockBoxAction);
        addAction(PenModelTag.VERTICAL_RUN_BOX, blockBoxAction);
        addAction(PenModelTag.ENCLOSURE_BOX, blockBoxAction);
        addAction(PenModelTag.SUPERSCRIPT_BOX, blockBoxAction);
        addAction(PenModelTag.SUBSCRIPT_BOX, blockBoxAction);
        addAction(PenModelTag.VIRTUAL_LINE_BOX, blockBoxAction);
        // Character and text boxes get their own subclasses because they write their contents
        // inline instead of as child elements.
        addAction(PenModelTag.CHARACTER_BOX, new PenCharacterBoxExportAction());
        addAction(PenModelTag.TEXT_BOX, new PenTextBoxExportAction());
        addAction(PenModelTag.TEXT_CANDIDATE_BOX, blockBoxAction);
    }

    /**
     * Push the indent level
     */
    public void pushLevel() {
        level++;
    }

    /**
     * Pop the indent level
     */
    public void popLevel() {
        level--;
    }

    /**
     * Write the indent
     */
    public void writeIndent() throws IOException {
        // Level 2 writes eight spaces. A zero or negative level writes nothing.
        for (int i = 0; i < level; i++) {
            writeBinary(INDENT);
        }
    }

    /**
     * Get the current level
     * @return current level
     */
    public int getLevel() {
        return level;
    }
}

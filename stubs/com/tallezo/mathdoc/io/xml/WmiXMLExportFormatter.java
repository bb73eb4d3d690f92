// Stand-in for the absent document framework (com.tallezo.mathdoc.io.xml): writes a model tree as XML through per-tag export actions.
package com.tallezo.mathdoc.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.util.Base64Encoder;
import com.tallezo.util.encoder.AbstractStringEncoder;

import java.io.IOException;

/**
 * XML output: an XML declaration, then the root model. Text is escaped (and passed through the
 * encoder when there is one); attribute values are escaped with every non-ASCII character
 * written as a character reference, so the output is plain ASCII.
 * Default actions: DOCUMENT, PARAGRAPH, TEXT and MATH (see {@link MathAction}).
 */
public class WmiXMLExportFormatter extends WmiExportFormatter {

    private AbstractStringEncoder encoder;
    private boolean encoderCreated;

    protected void hashActions() {
        super.hashActions();
        addAction(WmiModelTag.DOCUMENT, new WmiXMLDocumentElementExportAction());
        addAction(WmiModelTag.PARAGRAPH, new WmiXMLBlockExportAction());
        addAction(WmiModelTag.TEXT, new TextAction());
        addAction(WmiModelTag.MATH, new MathAction());
    }

    /** Whether a caller may choose the text encoder (no by default). */
    public boolean canSetEncoder() {
        return false;
    }

    /** The encoder applied to text after escaping; null means none. */
    protected AbstractStringEncoder createDefaultEncoder() {
        return null;
    }

    private AbstractStringEncoder getEncoder() {
        if (!encoderCreated) {
            encoder = createDefaultEncoder();
            encoderCreated = true;
        }
        return encoder;
    }

    /** Escapes the XML special characters. */
    protected String transformForTextOutput(String text) {
        return escape(text, false);
    }

    protected void writeHeader() throws IOException {
        writeBinary("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void writeText(String text) throws IOException {
        if (text == null) {
            return;
        }
        String out = transformForTextOutput(text);
        AbstractStringEncoder enc = getEncoder();
        if (enc != null) {
            out = enc.encode(out);
        }
        writeBinary(out);
    }

    public void writeAttribute(String name, Object value) throws IOException {
        writeBinary(" " + name + "=\"" + escape(WmiAttributeKey.valueToString(value), true) + "\"");
    }

    /**
     * Escapes &amp; &lt; &gt; and the double quote; for attributes also line breaks, tabs and
     * every character outside printable ASCII (as character references).
     */
    public static String escape(String text, boolean attribute) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    if (attribute && (c < 0x20 || c > 0x7e)) {
                        int code = c;
                        if (Character.isHighSurrogate(c) && i + 1 < text.length()
                                && Character.isLowSurrogate(text.charAt(i + 1))) {
                            code = Character.toCodePoint(c, text.charAt(++i));
                        }
                        sb.append("&#").append(code).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** A text model: {@code <Text attrs>text</Text>}. */
    static class TextAction extends WmiXMLBlockExportAction {

        public void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
            super.openModel(formatter, model);
            if (model instanceof WmiTextModel) {
                formatter.writeText(((WmiTextModel) model).getText());
            }
        }

        public boolean processChildModels() {
            return false;
        }
    }

    /**
     * A math model (only math models carry the MATH tag): {@code <Math attrs>} + Base64 of the
     * slashified MathML of the math ({@link WmiMathModel#getMathML()}) + {@code </Math>}. The
     * importer hands the decoded text to WmiMathWrapperModel.createMathChildren(String).
     */
    static class MathAction extends WmiXMLBlockExportAction {

        public void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
            super.openModel(formatter, model);
            String xml = model instanceof WmiMathModel ? ((WmiMathModel) model).getMathML() : null;
            if (xml != null && !xml.isEmpty()) {
                formatter.writeBinary(Base64Encoder.encode(Base64Encoder.slashify(xml)));
            }
        }

        public boolean processChildModels() {
            return false;
        }
    }
}

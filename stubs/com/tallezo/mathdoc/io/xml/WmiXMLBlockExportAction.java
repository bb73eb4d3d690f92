// Stand-in for the absent document framework (com.tallezo.mathdoc.io.xml): writes a model as an XML element with its attributes.
package com.tallezo.mathdoc.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportAction;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/** Writes {@code <tag attr="value"...>}, then the children, then {@code </tag>}. */
public class WmiXMLBlockExportAction implements WmiExportAction {

    public void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (formatter == null || model == null) {
            return;
        }
        formatter.openCompositeModel(model.getTag());
        formatter.writeBinary("<" + getTagText(model));
        WmiAttributeSet attributes = getAttributes(model);
        if (attributes != null && attributes.getAttributeCount() > 0) {
            processAttributes(attributes, formatter);
        }
        formatter.writeBinary(">");
        if (processChildModels() && hasChildren(model)) {
            formatter.writeBinary("\n");
        }
    }

    public void closeModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (formatter == null || model == null) {
            return;
        }
        formatter.writeBinary("</" + getTagText(model) + ">");
        formatter.closeCompositeModel(model.getTag());
    }

    public boolean processChildModels() {
        return true;
    }

    protected boolean hasChildren(WmiModel model) throws WmiNoReadAccessException {
        return model instanceof WmiCompositeModel && ((WmiCompositeModel) model).getChildCount() > 0;
    }

    /** The element name: the tag's name. */
    protected String getTagText(WmiModel model) {
        return String.valueOf(model.getTag());
    }

    protected WmiAttributeSet getAttributes(WmiModel model) throws WmiNoReadAccessException {
        return model.getAttributesForRead();
    }

    /**
     * Writes the attributes named by getRelevantAttributeKeys (all of them when it gives null),
     * skipping absent values and names that cannot be XML attribute names.
     */
    protected void processAttributes(WmiAttributeSet attributes, WmiExportFormatter formatter) throws IOException {
        Set<String> written = new HashSet<>();
        String[] relevant = getRelevantAttributeKeys();
        if (relevant != null) {
            for (String name : relevant) {
                writeAttribute(name, attributes.getAttribute(name), formatter, written);
            }
        } else {
            Enumeration names = attributes.getAttributeNames();
            while (names != null && names.hasMoreElements()) {
                Object key = names.nextElement();
                String name = key instanceof WmiAttributeKey ? ((WmiAttributeKey) key).getName() : String.valueOf(key);
                writeAttribute(name, attributes.getAttribute(key), formatter, written);
            }
        }
    }

    private static void writeAttribute(String name, Object value, WmiExportFormatter formatter, Set<String> written)
            throws IOException {
        if (name == null || value == null || !isXMLName(name) || !written.add(name)) {
            return;
        }
        formatter.writeAttribute(name, value);
    }

    private static boolean isXMLName(String name) {
        if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':')) {
                return false;
            }
        }
        return true;
    }

    /** The attribute names to write, or null for all. */
    protected String[] getRelevantAttributeKeys() {
        return null;
    }
}

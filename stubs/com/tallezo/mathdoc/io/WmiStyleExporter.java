// Stand-in for the absent document framework (com.tallezo.mathdoc.io): writes a document's named styles through hooks.
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiStyleAttributeSet;

import java.io.IOException;
import java.util.Iterator;

public abstract class WmiStyleExporter {

    /**
     * Writes every style of the exportable families: begin, the relevant keys as attributes,
     * the graphics styles, end; all of it between the style-definition begin and end.
     */
    public void writeStyles(WmiMathDocumentModel doc, WmiExportFormatter out) throws WmiNoReadAccessException, IOException {
        if (doc == null || out == null) {
            return;
        }
        beginStyleDefinitions(out);
        int[] families = getExportableStyleFamilies();
        for (int f = 0; families != null && f < families.length; f++) {
            int family = families[f];
            String[] keys = getRelevantKeysForStyleFamily(family);
            Iterator names = doc.getStyleNames(family);
            while (names != null && names.hasNext()) {
                String name = String.valueOf(names.next());
                WmiAttributeSet style = doc.getStyle(family, name);
                if (style == null) {
                    continue;
                }
                beginStyle(out, name, family);
                for (int k = 0; keys != null && k < keys.length; k++) {
                    Object value = style.getAttribute(keys[k]);
                    if (value != null) {
                        out.writeAttribute(keys[k], value);
                    }
                }
                if (style instanceof WmiStyleAttributeSet) {
                    exportGraphicsStyles(doc, (WmiStyleAttributeSet) style, out);
                }
                endStyle(out, name, family);
            }
        }
        endStyleDefinitions(out);
    }

    protected abstract int[] getExportableStyleFamilies();

    protected abstract String[] getRelevantKeysForStyleFamily(int styleFamily);

    protected abstract void beginStyleDefinitions(WmiExportFormatter out) throws IOException;

    protected abstract void endStyleDefinitions(WmiExportFormatter out) throws IOException;

    protected abstract void beginStyle(WmiExportFormatter out, String styleName, int styleFamily) throws IOException;

    protected abstract void endStyle(WmiExportFormatter out, String styleName, int styleFamily) throws IOException;

    protected abstract void exportGraphicsStyles(WmiMathDocumentModel doc, WmiStyleAttributeSet style,
                                                 WmiExportFormatter out) throws WmiNoReadAccessException, IOException;
}

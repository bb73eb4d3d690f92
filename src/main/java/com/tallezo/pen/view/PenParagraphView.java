package com.tallezo.pen.view;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiViewUtil;

/** sub-class for pen paragraph*/
public class PenParagraphView extends WmiParagraphView {
    
    public PenParagraphView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }
    
    /**
     * Inside a PenFloatingContainerView, the container's linebreak width wins; otherwise the
     * superclass width is used. The initial value is always overwritten.
     */
    public int getLinebreakWidth() {
        int linebreakWidth = this.width;
        // The class is looked up by name on first use and cached in the static field for later
        // calls.
        PenFloatingContainerView container = (PenFloatingContainerView)WmiViewUtil.findAncestorOfClass(this, floatingContainerViewClass == null? (floatingContainerViewClass = classForName("com.tallezo.pen.view.PenFloatingContainerView")) : floatingContainerViewClass);
        if (container != null) {
            linebreakWidth = container.getLinebreakWidth();
        } else {
            linebreakWidth = super.getLinebreakWidth();
        }
        return linebreakWidth;
    }
    
    static Class floatingContainerViewClass;

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // A missing class becomes a NoClassDefFoundError carrying the original cause, an Error
            // that callers need not declare.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}

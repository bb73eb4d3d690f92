// Stand-in for the absent document framework (com.tallezo.mathdoc): a set of named or keyed attribute values.
package com.tallezo.mathdoc.model;

import java.util.Enumeration;

public interface WmiAttributeSet {

    void addAttribute(Object key, Object value);

    void addAttributes(WmiAttributeSet attributes);

    WmiAttributeSet copyAttributes();

    Object getAttribute(Object key);

    int getAttributeCount();

    Enumeration getAttributeNames();
}

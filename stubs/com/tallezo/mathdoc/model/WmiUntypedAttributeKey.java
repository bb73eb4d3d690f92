// Stand-in for the absent document framework (com.tallezo.mathdoc): attribute key for a value of any type.
package com.tallezo.mathdoc.model;

public abstract class WmiUntypedAttributeKey extends WmiAttributeKey {

    protected WmiUntypedAttributeKey(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}

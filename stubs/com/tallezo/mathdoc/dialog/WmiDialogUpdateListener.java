// Stand-in for the absent document framework (com.tallezo.mathdoc): told when a dialog control's value was changed by the user.
package com.tallezo.mathdoc.dialog;

public interface WmiDialogUpdateListener {
    void update();
}

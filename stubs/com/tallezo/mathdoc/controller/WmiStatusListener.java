// Stand-in for the absent document framework (com.tallezo.mathdoc): told when a command task starts and completes.
package com.tallezo.mathdoc.controller;

public interface WmiStatusListener {
    void processTaskStart(WmiTask task);

    void processTaskCompletion(WmiTask task);
}

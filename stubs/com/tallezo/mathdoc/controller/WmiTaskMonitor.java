// Stand-in for the absent document framework (com.tallezo.mathdoc): the single monitor that reports command tasks to status listeners.
package com.tallezo.mathdoc.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WmiTaskMonitor {
    private static final WmiTaskMonitor INSTANCE = new WmiTaskMonitor();

    private final List<WmiStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static WmiTaskMonitor getInstance() {
        return INSTANCE;
    }

    public void addStatusListener(WmiStatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(WmiStatusListener listener) {
        listeners.remove(listener);
    }

    public void fireTaskStart(WmiTask task) {
        for (WmiStatusListener l : listeners) {
            l.processTaskStart(task);
        }
    }

    public void fireTaskCompletion(WmiTask task) {
        for (WmiStatusListener l : listeners) {
            l.processTaskCompletion(task);
        }
    }
}

// Stand-in for the absent document framework (com.tallezo.mathdoc): a Transferable holding one datum per data flavour.
package com.tallezo.mathdoc.controller.edit;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;
import java.util.Map;

public class WmiTransfer implements Transferable {
    private final Map<DataFlavor, Object> data = new LinkedHashMap<>();

    public void addDataFlavor(DataFlavor flavor, Object value) {
        data.put(flavor, value);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return data.keySet().toArray(new DataFlavor[0]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }
}

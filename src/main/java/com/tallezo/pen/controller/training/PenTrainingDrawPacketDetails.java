/*
 * Check-box style command that toggles the global packet-detail drawing flag on PenStrokeView,
 * then repaints every open frame window.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class PenTrainingDrawPacketDetails extends PenTrainingCommand
{
    public PenTrainingDrawPacketDetails()
    {
        super("Training.DrawPacketDetails");
    }

    public int getType()
    {
        return 1;
    }

    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // Reads the current flag through isSelected and writes back its opposite, so each
        // invocation flips it.
        PenStrokeView.setDrawPacketDetails(!isSelected());

        // The flag is static, which is why every window is repainted and not just the one that was
        // clicked.
        Iterator windowIterator = PenDocumentManager.getInstance().getWindowIterator();
        while(windowIterator.hasNext()) {
            ((PenFrameWindow)windowIterator.next()).repaint();
        }
    }

    public boolean isSelected()
    {
        return PenStrokeView.drawPacketDetails();
    }

    /**
     * Reports the same global state whatever view is passed in.
     */
    public boolean isSelected(WmiMathDocumentView view)
    {
        return isSelected();
    }
}

/*
 * Routes kernel output events for one pen stroke collection view. Character, text, warning and
 * error events are only printed to standard output. A real-math event is printed in its linear
 * form and also inserted as a math container on the enclosing page, just below the collection
 * view. The insertion and the document update that follows both run under a write lock on the
 * collection's model. Every handler reports the event as handled by returning true.
 */
package com.tallezo.pen.connection;

import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.pen.controller.insert.PenInsertMath;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.view.PenStrokeCollectionView;

public class PenStrokeCollectionKernelAdapter extends KernelAdapter
{
    /**
     * Set once by the constructor; its model, offsets and height decide where math results are
     * placed.
     */
    private PenStrokeCollectionView collectionView = null;

    public PenStrokeCollectionKernelAdapter(PenStrokeCollectionView collectionView)
    {
        super();

        this.collectionView = collectionView;
    }

    /**
     * Uses print rather than println, so characters from consecutive events run together on one
     * line.
     */
    public boolean processChar(KernelEvent evt)
    {
        System.out.print(evt.getText());
        return true;
    }

    public boolean processRealMath(KernelEvent evt)
    {
        // The same Dag is printed below and handed to the math insertion, so the console shows
        // exactly what gets inserted.
        Dag dag = evt.getDag();
        String s = DagBuilder.lPrint(dag);
        System.out.println(s);

        PenStrokeCollectionModel model = (PenStrokeCollectionModel) collectionView.getModel();
        WmiMathDocumentModel doc = null;
        int x = 0;
        int y = 0;

        try {
            // The write lock is released in the finally block, so it is let go even when one of
            // the access exceptions is logged.
            WmiModelLock.writeLock(model, true);
            // When the collection has no PAGE ancestor, nothing is inserted, but the document is
            // still updated.
            PenCanvasModel parentContainer = (PenCanvasModel)WmiModelUtil.findAncestorOfTag(model, PenModelTag.PAGE);

            // place the result below the collection view
            x = collectionView.getHorizontalOffset();
            // The result goes directly under the view's bottom edge; for example, offsets (40,
            // 100) and height 60 give an insertion point of (40, 160).
            y = collectionView.getVerticalOffset() + collectionView.getHeight();

            if(parentContainer != null) {
                PenInsertMath.insertMathContainer(parentContainer, dag, x, y);
            }
            doc = model.getDocument();
            // The update runs after the insertion so the new container is picked up in the same
            // change, labelled "evaluate math".
            doc.update("evaluate math");
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
        catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        }
        catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.writeUnlock(model);
        }

        // Returns true even when an exception was caught and logged, so the caller never sees a
        // failure.
        return true;
    }

    public boolean processText(KernelEvent evt)
    {
        System.out.println(evt.getText());
        return true;
    }

    public boolean processWarning(KernelEvent evt)
    {
        System.out.println(evt.getText());
        return true;
    }

    public boolean processError(KernelEvent evt)
    {
        System.out.println(evt.getText());
        return true;
    }
}

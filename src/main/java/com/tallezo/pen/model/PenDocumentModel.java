package com.tallezo.pen.model;

import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelConnectionEvent;
import com.tallezo.client.KernelConnectionListener;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

import java.util.Iterator;

/**
 * Math document that adds two stroke style families and keeps a kernel connection and id. Its
 * connection listener callbacks do nothing.
 */
public class PenDocumentModel extends WmiMathDocumentModel implements KernelConnectionListener {

    /**
     * Family ids passed to getStyle, getStyleNames and setStyle for pencil and highlighter styles.
     */
    public static final int PENCIL_STYLE = 3;
    public static final int HIGHLIGHTER_STYLE = 4;

    /**
     * Number of families added in getStyleFamilyCount; it must match the two family ids above.
     */
    public static final int PEN_STYLE_COUNT = 2;
    
    private KernelConnection connection = null;
    /**
     * -1 until setKernelID is called.
     */
    private int kernelID = -1;
    
    protected int getStyleFamilyCount(){
    	return super.getStyleFamilyCount()+ PEN_STYLE_COUNT;
    }
	
    /**
     * Retrieves the pencil style with the specified name from this document's style sheet.
     * 
     * @param name the name of the pencil style to retrieve
     * @return the pencil style matching the supplied name
     * @throws WmiNoReadAccessException if read access to this document is not permitted
     */
    public PenStrokeStyleAttributeSet getPencilStyle(String name) throws WmiNoReadAccessException {
        // Throws ClassCastException if the stored style is not a PenStrokeStyleAttributeSet.
        return (PenStrokeStyleAttributeSet)getStyle(PenDocumentModel.PENCIL_STYLE, name);
    }

    /**
     * Retrieves the highlighter style with the specified name from this document's 
     * style sheet.
     * 
     * @param name the name of the highlighter style to retrieve
     * @return the highlighter style matching the supplied name
     * @throws WmiNoReadAccessException if read access to this document is not permitted
     */
    public PenStrokeStyleAttributeSet getHighlighterStyle(String name) throws WmiNoReadAccessException {
        // Throws ClassCastException if the stored style is not a PenStrokeStyleAttributeSet.
        return (PenStrokeStyleAttributeSet)getStyle(PenDocumentModel.HIGHLIGHTER_STYLE, name);
    }
    
    /**
     * Returns an iterator over the set of names associated with the pencil styles
     * in this document's style sheet.
     * 
     * @return an iterator over the set of names associated with the pencil styles
     * in this document's style sheet
     * @throws WmiNoReadAccessException if read access to this document is not permitted
     */
    public Iterator getPencilStyleNames() throws WmiNoReadAccessException {
        return getStyleNames(PenDocumentModel.PENCIL_STYLE);
    }
    
    /**
     * Returns an iterator over the set of names associated with the highlighter
     * styles in this document's style sheet.
     * 
     * @return an iterator over the set of names associated with the highlighter
     * styles in this document's style sheet
     * @throws WmiNoReadAccessException if read access to this document is not permitted
     */    
    public Iterator getHighlighterStyleNames() throws WmiNoReadAccessException {
        return getStyleNames(PenDocumentModel.HIGHLIGHTER_STYLE);
    }

    /**
     * Sets the pencil style identified by the supplied stroke style's name in this
     * document's style sheet to the attributes in the supplied stroke style.
     * 
     * @param alternateStyle the stroke style to set in this document's style
     * sheet
     * @throws WmiNoWriteAccessException if write access to this document is not 
     * permitted
     */
    public void setPencilStyle(PenStrokeStyleAttributeSet alternateStyle) throws WmiNoWriteAccessException {
        // The name inside alternateStyle selects which entry is replaced.
        setStyle(PenDocumentModel.PENCIL_STYLE, alternateStyle);
    }
    
    /**
     * Sets the highlighter style identified by the supplied stroke style's name in this
     * document's style sheet to the attributes in the supplied stroke style.
     * 
     * @param alternateStyle the stroke style to set in this document's style
     * sheet
     * @throws WmiNoWriteAccessException if write access to this document is not 
     * permitted
     */
    public void setHighlighterStyle(PenStrokeStyleAttributeSet alternateStyle) throws WmiNoWriteAccessException {
        setStyle(PenDocumentModel.HIGHLIGHTER_STYLE, alternateStyle);
    }
    
    
    public void setKernelID(int kernelID){
    	this.kernelID = kernelID;
    }
    
    public void setConnection(KernelConnection conn){
    	// Null until set; nothing here opens or closes the connection.
    	connection = conn;
    }
    
    public KernelConnection getConnection(){
    	return connection;
    }
    
    public int getKernelID(){
    	return kernelID;
    }
 
    //KernelConnectionListener methods
    
    public void processConnection(KernelConnectionEvent kce) {
	}

	/**
	 * Does nothing; connection and kernelID keep their values after a disconnection.
	 */
	public void processDisconnection(KernelConnectionEvent kce) {
	}

	
}

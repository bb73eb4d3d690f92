package com.tallezo.pen.recognition.character;

import com.tallezo.pen.recognition.database.PenConfusionMatrix;

/** Confusion matrix for dynamic character recognition. */
public class PenCharacterConfusionMatrix extends PenConfusionMatrix
{
    /** An identifier for the confusion matrix. */
    private String id;

    /**
     * Construct an empty confusion matrix.
     * <p>
     * <strong>Note:</strong> The <code>aid</code> parameter uniquely identifies
     * a matrix.
     * 
     * @param aid
     *            an identifier for this confusion matrix.
     */
    public PenCharacterConfusionMatrix(String aid)
    {
        // The identifier is stored as given, with no check, so null is accepted.
        super();

        id = aid;
    }

    /** Return the identifing string for this confusion matrix. */
    public String getIdentifier()
    {
        return id;
    }
}

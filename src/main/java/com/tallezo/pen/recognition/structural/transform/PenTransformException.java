/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package com.tallezo.pen.recognition.structural.transform;

public class PenTransformException extends Exception
{
    public PenTransformException(String inMessage) {
        super(inMessage);
    }
}

/*
 * Callback that receives a recognized result together with the stroke model it came from.
 */
package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.model.WmiModel;

public interface PenRecognitionResultListener {
    
    public void processRecognitionResult(WmiModel originalStroke, WmiModel recognizedResult);
    
}

package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

/**
 * Provides an implementation of the box preprocessing system.
 * Note that this system only operates on the structural tags that
 * have already been discovered. 
 */
public interface PenBoxTransformationPreprocessor 
{
  /**
   * Transforms the given structural box.
   * 
   * @param box the box to transform
   * @return the transformed box. May return the default object if no transformation is required.
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  public PenStructuralBoxModel transform(PenStructuralBoxModel box)
  throws WmiNoReadAccessException, WmiNoWriteAccessException;
}

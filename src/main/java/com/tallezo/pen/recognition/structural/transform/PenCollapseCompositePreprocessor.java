package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

/**
 * Collapses all nested composite boxes into their parents.
 * 
 * This basically means that a horizontal run box as the child of horizontal run box
 * is flattened into just having each of the children belonging to the parent horizontal
 * run box with the exception of a virtual line. Fraction analysis is taken care of elsewhere.
 */
public class PenCollapseCompositePreprocessor implements PenBoxTransformationPreprocessor 
{
  /**
   * Transforms the given box by collapsing the given nested children models.
   * 
   * @param box the box that should be transformed
   * @return the transformed box
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  public PenStructuralBoxModel transform(PenStructuralBoxModel box)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    // result is the same object as box, so children are rewritten in place.
    PenStructuralBoxModel result = box;
    WmiModelTag currentType = box.getTag();
    
    try
    {
      //Process all of the current children.
      for(int i = 0; i < box.getChildCount(); i++)
      {
        //If it is the wrong type, don't process it.
        if(!(box.getChild(i) instanceof PenStructuralBoxModel))
        {
          continue;
        }
        
        //Process the child.
        PenStructuralBoxModel child = (PenStructuralBoxModel)box.getChild(i);
        WmiModelTag tag = child.getTag();
        // A child with the parent's own tag is spliced into the parent. Virtual lines are never
        // fused, even inside another virtual line.
        if(tag == currentType && tag != PenModelTag.VIRTUAL_LINE_BOX)
        {
          //Fuse the boxes.
          int numChildren = child.getChildCount();
          WmiModel[] fusedChildren = new WmiModel[numChildren];
          for(int j = 0; j < numChildren; j++)
          {
            fusedChildren[j] = child.getChild(j);
          }
          // The child at i is replaced by its children in their original order. This shifts the
          // indices after i, so the scan restarts from the top. Every fuse removes one nesting
          // level, so the recursion ends.
          result.replaceChildren(fusedChildren, i, 1);
          
          //Reprocess the parent recursively to ensure that we have caught all of the collapsed children.
          return transform(result);
        }
        else
        {
          //Process the child.
          result.replaceChild(transform(child), i);
        }
      }
    }
    catch(WmiNoReadAccessException nrae)
    {
      // Read and index failures are logged, and the box is returned with whatever changes were
      // already applied.
      WmiErrorLog.log(nrae);
    }
    catch(WmiModelIndexOutOfBoundsException e)
    {
      WmiErrorLog.log(e);
    }
    
    return result;
  }
}

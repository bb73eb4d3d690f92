package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxFactory;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.util.PenBoundingBoxUtil;

import java.awt.Rectangle;

/**
 * Attempts to split vertical runs of more than 3 children by identifying
 * the longest line in the run that is not a virtual line and processing
 * everything above it and everything below it recursively.
 * 
 * If no such line is found, the children of the range are grouped
 * into a new vertical run box.
 */
public class PenStackedFractionPreprocessor implements PenBoxTransformationPreprocessor
{
  /**
   * Splits the vertical runs within the given box at their fraction lines.
   * 
   * @param box the box to transform
   * @see com.tallezo.pen.recognition.structural.transform.PenBoxTransformationPreprocessor#transform(com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel)
   */
  public PenStructuralBoxModel transform(PenStructuralBoxModel box) 
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {    
    // Virtual lines and characters are leaves and are returned unchanged.
    WmiModelTag currentType = box.getTag();
    if(currentType == PenModelTag.VIRTUAL_LINE_BOX ||
       currentType == PenModelTag.CHARACTER_BOX)
    {
      return box;
    }
    
    //Process the children boxes. This returns a new box, so the array must be accessed directly.
    int numChildren = box.getChildCount();
    
    //Process all of the children.
    for(int i = 0; i < numChildren; i++)
    {
      PenStructuralBoxModel currentBox = (PenStructuralBoxModel)box.getChild(i);
      PenStructuralBoxModel processedBox = transform(currentBox);
      // The child is replaced only when the transform returned a different object.
      if(processedBox != currentBox)
      {
        try
        {
          box.replaceChild(processedBox, i);
        }
        catch (WmiModelIndexOutOfBoundsException e)
        {
          WmiErrorLog.log(e);
        }
      }
    }
    
    //Determine if the current box is of the vertical run box type that this
    //will work with.
    if(currentType == PenModelTag.VERTICAL_RUN_BOX && numChildren > 3)
    {
      // Only runs of four or more children are split, so a three-child run such as top, line,
      // bottom is left as it is. The returned box may be new, and the caller puts it in place of
      // this one.
      box = processVerticalRun(box, 0, numChildren - 1);
    }
    
    return box;
  }
  
  
  /**
   * Splits the given range of the vertical run at its widest line.
   * 
   * @param box the vertical run box
   * @param start the index of the first child in the range
   * @param end the index of the last child in the range
   * @return the box built for the range
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  private PenStructuralBoxModel processVerticalRun(PenStructuralBoxModel box, int start, int end)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    //just return the box.
    if(start == end)
    {
      // A one-child range yields that child unchanged. A range with start past end, from a line at
      // either edge, has no children to scan and yields an empty vertical run.
      return (PenStructuralBoxModel)box.getChild(start);
    }
    
    //Find the widest horizontal line that is not a virtual line.
    int maxSize = 0;
    int bestBoxIndex = -1;
    for(int i = start; i <= end; i++)
    {
      PenStructuralBoxModel testBox = (PenStructuralBoxModel)box.getChild(i);
      if(PenBoundingBoxUtil.isHorizontalLine(testBox))
      {
        //If it is a horizontal run box, get its single child.
        if(testBox.getTag() == PenModelTag.HORIZONTAL_RUN_BOX)
        {
          // A line wrapped in a horizontal run is unwrapped to check its tag and width. The index
          // i still refers to the wrapper.
          testBox = (PenStructuralBoxModel)testBox.getChild(0);
        }
        //Make sure it is not a virtual line.
        if(testBox.getTag() == PenModelTag.VIRTUAL_LINE_BOX)
        {
          continue;
        }
        Rectangle testBounds = testBox.getBounds();
        
        // The comparison is strict, so the first of several equally wide lines is chosen.
        if(testBounds.width > maxSize)
        {
          maxSize = testBounds.width;
          bestBoxIndex = i;
        }
      }
    }
    
    PenStructuralBoxModel finalBox = null;
    
    //Mark this box as a fraction and process the top and the bottom.
    PenStructuralBoxFactory factory = PenStructuralBoxFactory.getInstance();
    if(bestBoxIndex > -1)
    {
      //Process the children and replace them.
      PenStructuralBoxModel topBox = processVerticalRun(box, start, bestBoxIndex - 1);
      PenStructuralBoxModel bottomBox = processVerticalRun(box, bestBoxIndex + 1, end);
      // This is the original child at that index, which may be the horizontal-run wrapper rather
      // than the line itself.
      PenStructuralBoxModel vline = (PenStructuralBoxModel)box.getChild(bestBoxIndex);
      
      //Check to see if we need to add horizontal boxes around the top and bottom boxes.
      if(topBox.getTag() != PenModelTag.HORIZONTAL_RUN_BOX)
      {
        // Top and bottom are wrapped so the result always has the shape horizontal run, line,
        // horizontal run.
        topBox = factory.createBox(box.getDocument(), PenModelTag.HORIZONTAL_RUN_BOX, topBox);
      }
      if(bottomBox.getTag() != PenModelTag.HORIZONTAL_RUN_BOX)
      {
        bottomBox = factory.createBox(box.getDocument(), PenModelTag.HORIZONTAL_RUN_BOX, bottomBox);  
      }
      
      //Replace the children and configure the fraction.
      finalBox = factory.createBox(box.getDocument(), PenModelTag.VERTICAL_RUN_BOX, null);
                                   
      finalBox.appendChild(topBox);
      finalBox.appendChild(vline);
      finalBox.appendChild(bottomBox);
    }
    else
    {
      //We just create a vertical run and move on with life.
      finalBox = factory.createBox(box.getDocument(), PenModelTag.VERTICAL_RUN_BOX, null);
      // With no real line in range, the range is regrouped into a new vertical run in its original
      // order.
      for(int i = start; i <= end; i++)
      {
        finalBox.appendChild(box.getChild(i));
      }
    }
    
    return finalBox;
  }
}

package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxFactory;
import com.tallezo.pen.util.PenBoundingBoxUtil;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Heuristically discovers the presence of virtual lines to improve the accuracy
 * of the box-shifting stage.
 * 
 * The technique for finding the virtual lines is extremely simple heuristic
 * logic.  This will cause problem if the box of a constant underneath a line
 * is significantly wider than the line, but it solves the majority of the 
 * problems.
 */
public class PenVirtualLineLocator 
{
  //The directions that it can search for virtual lines.
  private static final int DIRECTION_LEFT = 1;
  /**
   * LEFT and RIGHT choose which anchor findToEndOfRun follows. UP and DOWN tell
   * boxLiesOnCorrectSide which side of the line a neighbour must lie on. The values are only
   * compared for equality.
   */
  private static final int DIRECTION_RIGHT = 2;
  private static final int DIRECTION_UP = 10;
  private static final int DIRECTION_DOWN = 11;
  
  /**
   * Finds the virtual lines under the design that it can locate.
   * 
   * @param root the root structural box
   * @param boxAnchors the structural anchor relations
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  public static void findVirtualLines(PenCompositeBoxModel root, Map boxAnchors)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    // Each pass inserts at most one line and then recomputes every anchor. The cap of 10 passes
    // bounds the loop even when insertVirtualLine appends nothing new, because refreshedAnchors is
    // set either way.
    boolean refreshedAnchors = false;
    Set generatedVirtualLines = new HashSet();
    
    int execCount = 0;
    while(execCount < 10)
    {
      refreshedAnchors = false;
      
      //Sort the boxes by their position in the design.
      PenBoundingBoxModel[] sortedBoxes = 
        PenBoundingBoxUtil.sortBoundingBoxes(root, PenBoundingBoxUtil.SORT_KEY_AREA);
      
      //Go through all of them and remove the potential for  
      //interference by already identified virtual lines.
      for(int i = 0; i < sortedBoxes.length; i++)
      {
        //Discover the anchors for the current box.
        PenBoundingBoxModel box = sortedBoxes[i];
        // Boxes with no entry in the anchor map cannot need a virtual line and are skipped.
        PenGroupingAnchorLocator.Anchor boxAnchor = (PenGroupingAnchorLocator.Anchor)boxAnchors.get(box); 
        if(boxAnchor == null)
        {
          continue;
        }
        
        //Horizontal lines do not need a virtual line.
        if(PenBoundingBoxUtil.isHorizontalLine(box))
        {
          continue;
        }
        
        //Get the best north and south candidates for the box.
        PenBoundingBoxModel northA = null;
        if(boxAnchor.north != null)
        {
          northA = (PenBoundingBoxModel)boxAnchor.north.getBestCandidate();
        }
        
        PenBoundingBoxModel southA = null;
        if(boxAnchor.south != null)
        {
          southA = (PenBoundingBoxModel)boxAnchor.south.getBestCandidate();
        }
        
        // North is tried before south, and only one of them is handled per pass. The other side is
        // reconsidered after the anchors are rebuilt.
        if(isInvalidAnchor(northA))
        {
          //Generate the necessary virtual line.
          insertVirtualLine(box, northA, root, boxAnchors, generatedVirtualLines);
          refreshedAnchors = true;
          //Recalculate the anchors after each generated line.
          break;
        }
        else if(isInvalidAnchor(southA))
        {
          //Generate the necessary virtual line.
          insertVirtualLine(box, southA, root, boxAnchors, generatedVirtualLines);
          refreshedAnchors = true;
          //Recalculate the anchors after each generated line.
          break;
        }
      }
      
      //Check if the anchors need to be recalculated.
      if(refreshedAnchors)
      {
        // The map is replaced rather than patched, so anchors now take the lines already appended
        // to root into account.
        boxAnchors = PenGroupingAnchorLocator.findAnchors(root);
      }
      else
      {
        break;
      }
      execCount++;
    }
  }
  
  
  /**
   * Inserts the virtual line into the structural tree.
   * 
   * @param source the source for which the virtual line is generated
   * @param target the target of the virtual line
   * @param root the root where the virtual line is being attached
   * @param boxAnchors the structural anchors for the model
   * @param generatedVirtualLines the virtual lines that have already been found in analysis.
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  private static void insertVirtualLine(PenBoundingBoxModel source, 
                                        PenBoundingBoxModel target, 
                                        PenCompositeBoxModel root,
                                        Map boxAnchors,
                                        Set generatedVirtualLines)
  throws WmiNoReadAccessException, WmiNoWriteAccessException 
  {
    PenBoundingBoxModel genLineA = null;
    PenBoundingBoxModel genLineC = null;
    
    //Get the top and bottom of the bounding boxes.
    int maxHeight = 0;
    int minHeight = 0;
    boolean maxInRange = false;
    boolean minInRange = false;
    
    Rectangle sourceBounds = source.getBounds();
    Rectangle targetBounds = target.getBounds();
    
    // Smaller y is higher on screen, so this branch handles a source above its target.
    if(sourceBounds.y < targetBounds.y)
    {
      //We should walk from the maximum of source (heightwise) to the top
      //of the target. 
      int allowance = 
        Math.min(PenBoundingBoxUtil.verticalDifference(sourceBounds, targetBounds)/2, 
                 10);
      // The allowance is half the vertical gap, capped at 10. For example, with a source at y=0,
      // height 20, a target at y=50 and a gap of 30, the allowance is 10, maxHeight = min(50, 30)
      // = 30 and minHeight = max(20, 40) = 40.
      maxHeight = Math.min(targetBounds.y,
                           sourceBounds.y + sourceBounds.height + allowance);
      // A candidate height is used only if it falls strictly inside the gap. With no gap, neither
      // candidate is used.
      maxInRange = liesBetweenRectangles(maxHeight, sourceBounds, targetBounds);
      
      minHeight = Math.max(sourceBounds.y + sourceBounds.height,
                           targetBounds.y - allowance);
      minInRange = liesBetweenRectangles(minHeight, sourceBounds, targetBounds);
    }
    else
    {
      //We should walk from the maximum of the target to the top
      //of the source.
      int allowance = 
        Math.min(PenBoundingBoxUtil.verticalDifference(targetBounds, sourceBounds)/2,
                 10);
      
      // Here the target is above the source. For a target at y=0, height 20 and a source at y=50,
      // the allowance is 10: maxHeight = max(20, 40) = 40 and minHeight = min(50, 30) = 30.
      maxHeight = Math.max(targetBounds.y + targetBounds.height,
                           sourceBounds.y - allowance);
      maxInRange = liesBetweenRectangles(maxHeight, targetBounds, sourceBounds);
      
      minHeight = Math.min(sourceBounds.y,
                           targetBounds.y + targetBounds.height + allowance);
      minInRange = liesBetweenRectangles(minHeight, targetBounds, sourceBounds);
    }

    //Generate the virtual line.
    if(maxInRange)
    {
      // Line A starts at the source's left edge and line C at the target's, each stretched along
      // its own horizontal run.
      genLineA = createVirtualLine(source, root, boxAnchors, sourceBounds.x, maxHeight);
    }
    if(minInRange)
    {
      genLineC = createVirtualLine(target, root, boxAnchors, targetBounds.x, minHeight);
    }
    
    //Select the best line out of the potentials.
    PenBoundingBoxModel vline = null;
    // The wider candidate wins. On equal widths, line C is kept.
    if(genLineC == null)
    {
      vline = genLineA;
    }
    else if(genLineA == null)
    {
      vline = genLineC;
    }
    else if(genLineA.getBounds().width > genLineC.getBounds().width)
    {
      vline = genLineA;
    }
    else
    {
      vline = genLineC;
    }
    
    if(vline != null)
    {
      Rectangle vlineBounds = vline.getBounds();
      // Rectangle equality compares position and size, so a line identical to one already appended
      // is not added a second time.
      if(!generatedVirtualLines.contains(vlineBounds))
      {
        root.appendChild(vline);
        generatedVirtualLines.add(vlineBounds);
      }
    }
  }
  
  
  /**
   * Determines if the given height lies between two rectangles vertically.
   * 
   * @param height the height in question
   * @param top the top rectangle
   * @param bottom the bottom rectangle
   * 
   * @return true if the height lies between those rectangles and false if otherwise
   */
  private static boolean liesBetweenRectangles(int height, Rectangle top, Rectangle bottom)
  {
    // Both ends are exclusive. A height exactly on either rectangle's edge is not between them.
    return height > (top.y + top.height) && height < bottom.y;
  }
  
  
  /**
   * Creates a virtual line to connect the source and target at the given
   * threshold.
   * 
   * @param source the source
   * @param root the whole box
   * @param boxAnchors the structural anchor mappings
   * @param x the left extent
   * @param y the y location of the line
   * 
   * @return the virtual line generated
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  private static PenBoundingBoxModel createVirtualLine(PenBoundingBoxModel source, 
                                                       PenCompositeBoxModel root,
                                                       Map boxAnchors,
                                                       int x, int y)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    int westExtent = findToEndOfRun(source, root, boxAnchors, x, y, DIRECTION_LEFT);
    int eastExtent = findToEndOfRun(source, root, boxAnchors, x, y, DIRECTION_RIGHT);
    
    // The line spans the source width plus both run extents and is 1 pixel high. For example,
    // x=100, west 30, width 20 and east 15 give a line at x=70 with width 65.
    return createVirtualLineModel(source.getDocument(), 
                                  x - westExtent, 
                                  y, 
                                  source.getBounds().width + westExtent + eastExtent);
  }

  
  /**
   * Creates the virtual line model at the given point.
   * 
   * @param document the document
   * @param x the starting x-location
   * @param y the starting y-location
   * @param width the width of the object
   * 
   * @return a virtual line model
   * 
   * @throws WmiNoWriteAccessException
   */
  private static PenBoundingBoxModel createVirtualLineModel(WmiMathDocumentModel document, int x, int y, int width)
  throws WmiNoWriteAccessException
  {
    return PenStructuralBoxFactory.getInstance().createVirtualLine(document, new Rectangle(x, y, width, 1));
  }
  
  
  /**
   * Locates the end of the current run for the given direction.
   *  
   * @param source the source
   * @param root the root box
   * @param boxAnchors the mapping for structural anchors
   * @param x the left limit
   * @param y the vertical location
   * @param direction the direction to search in 
   * 
   * @return the distance to the end of the run
   * @throws WmiNoReadAccessException
   */
  private static int findToEndOfRun(PenBoundingBoxModel source, 
                                    PenCompositeBoxModel root, 
                                    Map boxAnchors, 
                                    int x, int y, int direction)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    int extent = 0;
    PenBoundingBoxModel target = null;
    
    //The largest operator should not be crossed.
    if(isLargeOperator(source))
    {
      // Runs are never extended from a large operator, so its line covers only the operator's own
      // width.
      return extent;
    }
    
    while(true)
    {
      //Acquire the anchors whenever the source changes.
      PenGroupingAnchorLocator.Anchor sourceAnchors = (PenGroupingAnchorLocator.Anchor)boxAnchors.get(source);
      
      //Locate the anchors.
      Rectangle targetBounds = null;
      PenBoundingBoxModel originalTarget = null;
      Rectangle sourceBounds = source.getBounds();
      int horizontalDifference = Integer.MAX_VALUE;
      
      if(direction == DIRECTION_LEFT && sourceAnchors.west != null)
      {
        originalTarget = (PenBoundingBoxModel)sourceAnchors.west.getBestCandidate();
        target = originalTarget;
        targetBounds = target.getBounds();
        horizontalDifference = PenBoundingBoxUtil.horizontalDifference(targetBounds, sourceBounds);
      }
      else if(direction == DIRECTION_RIGHT && sourceAnchors.east != null)
      {
        originalTarget = (PenBoundingBoxModel)sourceAnchors.east.getBestCandidate();
        target = originalTarget;
        targetBounds = target.getBounds();
        horizontalDifference = PenBoundingBoxUtil.horizontalDifference(sourceBounds, targetBounds);
      }
      
      //We have reached the end of the run.
      if(targetBounds == null)
      {
        return extent;
      }
      
      //Determine the maximum allowed horizontal space before discounting a box.
      int maxAllowedSpace = Math.max(Math.min(Math.max(sourceBounds.width, targetBounds.width), 
                                              20),
                                     5);
      
      //Determine the direction of motion being considered.
      int directionOfMotion = DIRECTION_UP;
      // A source below the line means the run is being walked on the lower side, so neighbours
      // must also lie below.
      if(sourceBounds.y > y)
      {
        directionOfMotion = DIRECTION_DOWN;
      }
      
      //Calculate the vertical offset.
      int vertOffset = Math.abs(y - PenBoundingBoxUtil.centroid(targetBounds)[1]);
      // This is the line's position within the neighbour's height, clamped to [0,1]. A value of 0
      // or 1 means the line passes entirely above or below it.
      float relHeight = Math.min(Math.max((float)(y - targetBounds.y)/targetBounds.height, 0.0f), 1.0f);
      
      // The gap must be under twice max(5, min(20, wider width)). Widths 8 and 30 allow a gap
      // under 40, and widths 2 and 3 allow a gap under 10. The neighbour must also lie on the same
      // side and not straddle the line: its centre must be more than 10 away, or the line must
      // miss it.
      if(horizontalDifference < 2*maxAllowedSpace && 
         boxLiesOnCorrectSide(y, target, directionOfMotion) &&
         (vertOffset > 10 || relHeight == 0.0f || relHeight == 1.0f))
      {        
        // Each accepted neighbour adds its gap plus its width to the extent.
        extent += horizontalDifference + targetBounds.width;
        source = originalTarget;
      }
      else
      {
        break;
      }
    }
    
    return extent;
  }
  
  
  /**
   * Determines if the given box lies on the correct side of the horizontal plane.
   * 
   * @param y the plane
   * @param model the box to check
   * @param direction the direction
   * 
   * @return true if it lies on the correct side and false otherwise.
   * 
   * @throws WmiNoReadAccessException
   */
  private static boolean boxLiesOnCorrectSide(int y, PenBoundingBoxModel model, int direction)
  throws WmiNoReadAccessException
  {
    //Get the centroid.
    int[] centroid = PenBoundingBoxUtil.centroid(model.getBounds());
    
    if(direction == DIRECTION_UP)
    {
      // y grows downward, so "up" means a centroid with a smaller y.
      return centroid[1] < y;
    }
    else
    {
      return centroid[1] > y;
    }
  }
  
  
  /**
   * Determines if the line of the given height lies on the current box.
   * 
   * If the current line is a large operator, the
   * operator will be given leeway on the estimates.
   * 
   * @param y the y-location
   * @param model the model to check
   * 
   * @return true if it lies on the range above and false otherwise
   * @throws WmiNoReadAccessException
   */
  private static boolean lineIntersectsBox(int y, PenBoundingBoxModel model)
  throws WmiNoReadAccessException
  {
    Rectangle modelBounds = model.getBounds();
    
    //If the box is a large operator, the line must be significantly
    //inside of the large operator. This helps reduce problems with
    //sigma and pi in particular.
    boolean largeOp = isLargeOperator(model);
    int extraLeeway = 0;
    if(largeOp)
    {
      // A large operator of height 40 only counts as crossed when the line is strictly between
      // y+10 and y+30.
      extraLeeway = modelBounds.height / 4;
    }
    
    return y > (modelBounds.y + extraLeeway) && 
           y < (modelBounds.y + modelBounds.height - extraLeeway);
  }

  
  /**
   * Determines if the given anchor candidate if valid enough
   * to seek a virtual anchor under with.
   * 
   * @param anchor
   * @return true if it is an invalid anchor that should be considered and false otherwise
   */
  private static boolean isInvalidAnchor(PenBoundingBoxModel anchor)
  throws WmiNoReadAccessException
  {
    // An anchor calls for a virtual line only when it exists and is neither a virtual line nor a
    // horizontal line.
    return anchor != null && anchor.getTag() != PenModelTag.VIRTUAL_LINE_BOX &&
           !PenBoundingBoxUtil.isHorizontalLine(anchor);
  }

  
  /**
   * Determines if the provided candidate is a large operator.
   * 
   * @param model the given model
   * @return true if it is a large operator and false otherwise.
   */
  private static boolean isLargeOperator(PenBoundingBoxModel model)
  throws WmiNoReadAccessException
  {
    return PenStructuralCharacterUtil.isLargeOperator(model);
  }
  
  
  /**
   * Holds only static helpers and is never instantiated.
   */
  private PenVirtualLineLocator()
  {
  }
  
}

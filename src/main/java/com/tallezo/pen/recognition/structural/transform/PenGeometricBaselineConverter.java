package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.character.PenCharacterManager;
import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.character.PenMapleCharacter;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

/**
 * Turns a geometric structural box tree into a baseline region and symbol tree, after running the
 * preprocessors on it.
 */
public class PenGeometricBaselineConverter 
{
  //An Array of all the "preprocessors" that must be run on the model.
  private static PenBoxTransformationPreprocessor[] preprocessors;
  
  static
  {
    //Initialize the preprocessor set.
    createPreprocessors();
  }
  
  /**
   * Initializes the preprocessor array with the currently supported
   * preprocessors.
   */
  private static void createPreprocessors()
  {
    // Each preprocessor receives the previous one's output, so changing the order changes the tree
    // the later ones see.
    preprocessors = new PenBoxTransformationPreprocessor[] 
                                                       {
                                                       new PenCollapseCompositePreprocessor(),
                                                       new PenVirtualLineRemovalPreprocessor(),
                                                       new PenStackedFractionPreprocessor(),
                                                       new PenVerticalRunPreprocessor()
                                                       };
  }
  
  /**
   * Runs all of the preprocessors on the given model. Feel free to hook
   * more "preprocessors" into this class to immediately affect the transformation
   * conversion.
   * 
   * @param box the box that should be installed. This is used rather than the
   * top-level structural box. 
   *  
   * @return the same box or the sequence of transformed boxes.
   * 
   * @throws WmiNoReadAccessException
   * @throws WmiNoWriteAccessException
   */
  public static PenStructuralBoxModel preprocess(PenStructuralBoxModel box)
  throws WmiNoReadAccessException, WmiNoWriteAccessException
  {
    //Process the preprocessors in order.
    PenStructuralBoxModel result = box;
    for(int i = 0; i < preprocessors.length; i++)
    {
      // A preprocessor may return a different box object, so result is reassigned each time.
      result = preprocessors[i].transform(result);
    }
    
    return result;
  }

  
  /**
   * Generates the baseline symbol node tree for the current root box.
   * 
   * @param box the structural box to convert
   * 
   * @return the symbol node tree.
   * @throws PenTransformException
   * @throws WmiNoWriteAccessException
   * @throws WmiNoReadAccessException
   */
  public static PenRegionNode convertBox(PenStructuralBoxModel box) 
  throws PenTransformException, WmiNoReadAccessException, WmiNoWriteAccessException
  {
    PenStructuralBoxModel newBox = preprocess(box);
    
    //Check for the root being an empty box; we shouldn't be generating empty boxes.
    if(newBox.getChildCount() <= 0)
    {
      // Checked after preprocessing, because collapsing or splitting may change the root's child
      // count.
      throw new PenTransformException("The root box cannot be empty.");
    }
    
    PenModelTag tag = (PenModelTag)newBox.getTag();
    // Any root tag other than a horizontal run is rejected.
    if(tag == PenModelTag.HORIZONTAL_RUN_BOX)
    {
      return convertHorizontalBox(newBox);
    }
    else
    {
      // the root box needs to be a horizontal run.
      throw new PenTransformException("The root box must be a horizontal run.");
    }
    
  }

  
  /**
   * Converts a horizontal box (structural box)
   * 
   * @param box the horizontal box to convert into a region
   * 
   * @return the corresponding region
   * 
   * @throws WmiNoReadAccessException
   * @throws PenTransformException
   */
  private static PenRegionNode convertHorizontalBox(PenStructuralBoxModel box) 
  throws WmiNoReadAccessException, PenTransformException
  {
    // The region starts with no symbol, and symbols are added in child order.
    PenRegionNode newRegion = new PenRegionNode((PenSymbolNode)null);
    PenSymbolNode newSymbol = null;
    
    int numChildren = box.getChildCount();
    for (int i = 0; i < numChildren; i++) 
    {
      if(!(box.getChild(i) instanceof PenStructuralBoxModel))
      {
        throw new PenTransformException("Unknown child type in a horizontal run box.");
      }
      
      PenStructuralBoxModel child = (PenStructuralBoxModel)box.getChild(i);
      PenModelTag tag = (PenModelTag)child.getTag();
      
      if(tag == PenModelTag.VERTICAL_RUN_BOX)
      {
        //Convert the child box to a symbol node
        PenSymbolNode prevSymbol = newSymbol;
        // A sub-super run returns the previous symbol itself. Comparing references keeps that
        // symbol from being added to the region twice.
        newSymbol = convertVerticalBox(child, newSymbol);
        if (newSymbol != prevSymbol)
          newRegion.addSymbol(newSymbol);
      }
      else if(tag == PenModelTag.ENCLOSURE_BOX)
      {
        newSymbol = convertEnclosureBox(child);
        newRegion.addSymbol(newSymbol);
      }
      else if(tag == PenModelTag.CHARACTER_BOX)
      {
        newSymbol = convertCharacterBox(child);
        newRegion.addSymbol(newSymbol);
      }
      else
      {
        throw new PenTransformException("Invalid child type in a horizontal run box.");
      }
    }
    
    return newRegion;
  }

  
  /**
   * Converts a vertical run box into a symbol node.
   * 
   * @param box the vertical run box to convert
   * @param prevSymbol the previous symbol to work with. This is used as the 
   * base content for attaching any super/sub scripts. It is sometimes the case
   * that we are applying a super/sub script on the same region, rather
   * than on an actual symbol region.
   * 
   * @return the symbol region. If it returns the same symbol as was passed in, 
   * the region should not be added to any horizontal region.
   * @throws WmiNoReadAccessException
   * @throws PenTransformException
   */
  private static PenSymbolNode convertVerticalBox(PenStructuralBoxModel box, 
                                            PenSymbolNode prevSymbol) 
  throws WmiNoReadAccessException, PenTransformException
  {
    PenSymbolNode newSymbol = null;
    
    //Convert all the children boxes of this box
    int numChildren = box.getChildCount();
    // childRegions uses the same indexes as the children, and the type checks below rely on those
    // positions.
    PenRegionNode[] childRegions = new PenRegionNode[numChildren];
    for (int i = 0; i < numChildren; i++) 
    {
      if (!(box.getChild(i) instanceof PenStructuralBoxModel))
        throw new PenTransformException("Unknown child type in a vertical run box.");
      
      PenStructuralBoxModel child = (PenStructuralBoxModel) box.getChild(i);
      PenModelTag tag = (PenModelTag) child.getTag();
      
      if (tag != PenModelTag.HORIZONTAL_RUN_BOX) 
      {
        throw new PenTransformException("All children of a vertical run box must be horizontal run boxes.");
      }
      
      childRegions[i] = convertHorizontalBox(child);
    }
    
    // Create a symbol node from this box.
    Object o = box.getAttributesForRead().getAttribute("vrun-type");
    
    
    if (o == "below") 
    {
      if (numChildren != 2)
        throw new PenTransformException("A below vertical run box must have 2 children.");
      
      if (childRegions[0].getNumSymbols() != 1)
        throw new PenTransformException("A below vertical run box must have 1 character in the first child box.");
      
      // The base is the only symbol of the first child, and the second child's region is attached
      // to it.
      newSymbol = childRegions[0].getFirstSymbol();
      newSymbol.addSubregion(childRegions[1], PenRegionNode.REGION_BELOW);
      
      // lock down chosen candidate and set the semantic type
      PenCharacterModel newCharModel = newSymbol.getCharacter();
      newCharModel.setSemanticType(PenCharacterDatabase.TYPE_OPERATOR_OVERBAR);
      newCharModel.allowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_RANGE);
      
      // The candidate is selected and locked after the semantic type is set, so later updates
      // cannot change it.
      newCharModel.selectBestCandidate();
      newCharModel.lockCandidate();
    }
    
    else if (o == "above") 
    {
      if (numChildren != 2)
        throw new PenTransformException("An above vertical run box must have 2 children.");
      
      if (childRegions[1].getNumSymbols() != 1)
        throw new PenTransformException("An above vertical run box must have 1 character in the second child box.");
      
      // Mirrors the below case: the base is the second child and the first child is attached to
      // it.
      newSymbol = childRegions[1].getFirstSymbol();
      newSymbol.addSubregion(childRegions[0], PenRegionNode.REGION_ABOVE);
      
      // lock down chosen candidate and set the semantic type
      PenCharacterModel newCharModel = newSymbol.getCharacter();
      newCharModel.setSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNDERLINE);
      
      newCharModel.selectBestCandidate();
      newCharModel.lockCandidate();
    }
    
    else if (o == "above-below") 
    {
      if (numChildren != 3)
        throw new PenTransformException("An above-below vertical run box must have 3 children.");
      
      if (childRegions[1].getNumSymbols() != 1)
        throw new PenTransformException("An above-below vertical run box must have one character in the second child box.");
      
      // The middle child is the base, with the first and last children attached to it.
      newSymbol = childRegions[1].getFirstSymbol();
      newSymbol.addSubregion(childRegions[0], PenRegionNode.REGION_ABOVE);
      newSymbol.addSubregion(childRegions[2], PenRegionNode.REGION_BELOW);
      
      // lock down chosen candidate and set the semantic type
      PenCharacterModel newCharModel = newSymbol.getCharacter();
      newCharModel.setSemanticType(PenCharacterDatabase.TYPE_OPERAND_FRACTION);
      newCharModel.allowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_RANGE);
      newCharModel.allowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_INTEGRAL);
      
      newCharModel.selectBestCandidate();
      newCharModel.lockCandidate();
    }
    else if (o == "subsup") 
    {
      if (numChildren != 2)
        throw new PenTransformException("A sub-super vertical run box must have 2 children.");
      
      if (prevSymbol == null)
        throw new PenTransformException("A horizontal run cannot start with a sub-super vertical run box.");
      
      // No new symbol is created; the scripts are added to the symbol before this run. This is why
      // a run cannot start with this type.
      newSymbol = prevSymbol;
      newSymbol.addSubregion(childRegions[0], PenRegionNode.REGION_SUPER);
      newSymbol.addSubregion(childRegions[1], PenRegionNode.REGION_SUB);
    }
    else
    {
      throw new PenTransformException("Unknown vertical run box type.");
    }

    return newSymbol;
  }

  
  /**
   * Converts the enclosure box into the required symbol node for the type.
   * 
   * @param box the box to convert
   * 
   * @return the created symbol region
   * 
   * @throws PenTransformException
   * @throws WmiNoReadAccessException
   */
  private static PenSymbolNode convertEnclosureBox(PenStructuralBoxModel box) 
  throws WmiNoReadAccessException, PenTransformException
  {
    PenSymbolNode newSymbol = null;
    
    PenStructuralBoxModel charBox = null;
    if (box.getChild(0) instanceof PenStructuralBoxModel)
      charBox = (PenStructuralBoxModel) box.getChild(0);
    else
      throw new PenTransformException("Unknown child type in an enclosure box.");
    
    PenModelTag tag = (PenModelTag) charBox.getTag();
    if (tag != PenModelTag.CHARACTER_BOX)
      throw new PenTransformException("The first child of an enclosure box must be a character.");
      
    newSymbol = convertCharacterBox(charBox);

    // lock down chosen candidate and set the semantic type
    PenCharacterModel newCharModel = newSymbol.getCharacter();
    newCharModel.setSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROOT);   
    newCharModel.selectBestCandidate();
    newCharModel.lockCandidate();
    
    PenStructuralBoxModel runBox = null;
    if (box.getChild(1) instanceof PenStructuralBoxModel)
      runBox = (PenStructuralBoxModel) box.getChild(1); 
    else
      throw new PenTransformException("Unknown child type in an enclosure box.");
    
    tag = (PenModelTag) runBox.getTag();
    if (tag != PenModelTag.HORIZONTAL_RUN_BOX)
      throw new PenTransformException("The second child of an enclosure box must be a horizontal run.");
      
    // The enclosed horizontal run becomes a subregion of the enclosure character's symbol.
    newSymbol.addSubregion(convertHorizontalBox(runBox), PenRegionNode.REGION_CONTAINS);   
    return newSymbol;
  }

  
  /**
   * Converts a character box and produces an appropriate symbol node for
   * it.
   * 
   * @param box the box to convert.
   * @return the symbol node corresponding to the box.
   */
  private static PenSymbolNode convertCharacterBox(PenStructuralBoxModel box) 
  throws PenTransformException
  {
    PenCharacterModel charModel = new PenMapleCharacter(box);
    
    // this will modify the candidate list appropriately and select a 
    // good candidate we can use right away.
    PenCharacterManager.updateCharacter(charModel);
    // Updating the character may leave no candidates, and then the box cannot be converted.
    if (charModel.getNumCandidates() <= 0)
      throw new PenTransformException("No character candidates found in characer box.");
    
    return new PenSymbolNode(charModel, null);
  }
}

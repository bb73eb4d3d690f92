package com.tallezo.pen.recognition.parser;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.parse.PenBinaryNode;
import com.tallezo.pen.recognition.model.parse.PenBracketsNode;
import com.tallezo.pen.recognition.model.parse.PenFractionNode;
import com.tallezo.pen.recognition.model.parse.PenImpliedMultNode;
import com.tallezo.pen.recognition.model.parse.PenIntegralNode;
import com.tallezo.pen.recognition.model.parse.PenOperandNode;
import com.tallezo.pen.recognition.model.parse.PenParseNode;
import com.tallezo.pen.recognition.model.parse.PenParseTree;
import com.tallezo.pen.recognition.model.parse.PenRangeNode;
import com.tallezo.pen.recognition.model.parse.PenSquareRootNode;
import com.tallezo.pen.recognition.model.parse.PenUnaryNode;
import com.tallezo.pen.recognition.model.parse.PenUnparsedNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;

/**
 * This class contains all the parsing logic for turning a collection of symbols and their character candidate lists
 * into a real parse tree.
 */
public class PenParsingStrategy {

	/**
	 * Implements the full parsing strategy for the root expression of the given parse tree.
	 */
	public static void parseExpression(final PenParseTree parseTree) {
		// Only a root that is still unparsed is handled; any other root is left as it is.
		if (parseTree.getChild(0).getType() == PenParseNode.TYPE_UNPARSED) {
			PenParsingStrategy.parseRegularOperators((PenUnparsedNode)parseTree.getChild(0));
		}
	}
	
	/**
	 * Splits the region at its regular operators into unary and binary nodes and parses the runs
	 * between them as operands. The root of that tree then takes the place of unparsedNode.
	 * Operators inside a linked group are skipped here and parsed when the group is.
	 */
	private static void parseRegularOperators(final PenUnparsedNode unparsedNode) {
		PenSymbolNode startSymbol = unparsedNode.getStartSymbol();
		PenSymbolNode endSymbol = unparsedNode.getEndSymbol();

		int i;
		boolean done;
		int numOperators = 0;
		PenSymbolNode currentSymbol = startSymbol;
		PenSymbolNode[] regularOperators = new PenSymbolNode[10];
		
		done = false;
		while (!done) {
			// done is set before advancing, so endSymbol itself is examined.
			done = (currentSymbol == endSymbol);
			
			if (currentSymbol.getCharacter().isRegularOperator()) {
				// The list doubles when it is full, so 10 slots become 20 on the eleventh
				// operator.
				if (numOperators == regularOperators.length) {
					PenSymbolNode[] oldList = regularOperators;
					regularOperators = new PenSymbolNode[oldList.length * 2];
					for (i = 0; i < numOperators; i++) {
						regularOperators[i] = oldList[i];
					}
				}
				regularOperators[numOperators] = currentSymbol;
				numOperators++;
			} // end of building the list of all regular operators
			
			// A linked group is skipped whole; if it ends at endSymbol, the walk stops after it.
			if (currentSymbol.parselink != null) {
				currentSymbol = PenPreParsingStrategy.skipParseLink(currentSymbol);
				done = (currentSymbol == endSymbol);
			}
			currentSymbol = currentSymbol.getNext();
		} // end of while (!done) loop over operators
		
		// With no operator, the whole region is a run of operands.
		if (numOperators == 0) {
			PenParsingStrategy.parseOperandRun(unparsedNode);
			return;
		}
		
		// first, handle the situation where we may have adjacent operators, i.e. 
		// something like ++ or -+
		for (i = 0; i < numOperators-1; i++) {
			// Entries set to null are operators already rejected. They stay in the array, so
			// indices still follow symbol order.
			if (regularOperators[i] == null) {
				continue;
			}
			
			if (regularOperators[i].getNext() == regularOperators[i+1]) {
				PenCharacterModel leftChar = regularOperators[i].getCharacter();
				PenCharacterModel rightChar = regularOperators[i+1].getCharacter();
				
				// the left one of two adjacent operators can't be unary
				leftChar.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY);
				leftChar.selectBestCandidate();
				
				// An operator that loses its last operator role is dropped and becomes part of an
				// operand.
				if (!leftChar.isRegularOperator()) {
					regularOperators[i] = null;
				}
				else {
					// the left one is kept as an operator, so the right one can't be binary;
					// if it has no other operator role left, it is dropped from the list
					rightChar.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_BINARY);
					rightChar.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_SUBSCRIPT);
					rightChar.selectBestCandidate();
					
					if (!rightChar.isRegularOperator()) {
						regularOperators[i+1] = null;
					}
				}
			}
			else if (i == 0 || regularOperators[i].getPrev() != regularOperators[i-1]) {
				// we only try to disambiguate between unary and binary operators at a place where the operators don't
				// directly abut another operator
				if (regularOperators[i] != startSymbol) {
					// An operator standing alone that is not the first symbol has something on its
					// left, so it cannot be prefix. The loop stops before the last operator, whose
					// candidates are left as they are.
					regularOperators[i].getCharacter().disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY);
					regularOperators[i].getCharacter().selectBestCandidate();
				}
			}
		}

		boolean[] prefixOperator = new boolean[numOperators];
		int[] operatorPrecedences = new int[numOperators];
		int[] precedenceOrder = new int[numOperators];
		int[] buildPosition = new int[numOperators];
		boolean[] walkTableEntries = new boolean[numOperators];
		PenCharacterModel currentChar;
		
		for (i = 0; i < numOperators; i++) {
			if (regularOperators[i] != null) {
				currentChar = regularOperators[i].getCharacter();
				if (regularOperators[i] != startSymbol &&
					(currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_BINARY) ||
					currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_SUBSCRIPT))) {
					prefixOperator[i] = false;
					// A binary role takes priority over a unary one when both remain, except on the
					// first symbol, which has no left operand.
					operatorPrecedences[i] = PenParsingStrategy.getBinaryOperatorPrecedence(currentChar);
				}
				else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY)) {
					prefixOperator[i] = true;
					// Prefix operators get the largest value, so they are ordered after every
					// binary operator and sit lowest in the tree. MAX_VALUE - 1 still passes the
					// <= test below, which starts from MAX_VALUE.
					operatorPrecedences[i] = Integer.MAX_VALUE -1;
				}
				else {
					// if this operator doesn't have at least one unary or binary candidate, reject it here
					regularOperators[i] = null;
				}
			}
			precedenceOrder[i] = -1;
			walkTableEntries[i] = false;
		}
		
		int orderedIndex = 0;
		int currentRecord;

		// Selection by lowest precedence first. Because of <=, ties go to the rightmost operator,
		// which makes equal operators left-associative: in a-b-c the second minus is chosen first
		// and becomes the root.
		while (true) {
			currentRecord = Integer.MAX_VALUE;
			int index = -1;
			for (i = 0; i < numOperators; i++) {
				if (regularOperators[i] != null && !walkTableEntries[i] && operatorPrecedences[i] <= currentRecord) {
					currentRecord = operatorPrecedences[i];
					index = i;
				}
			}
			
			if (index == -1) {
				break;
			}
			
			// orderedIndex ends as the count of surviving operators, and precedenceOrder[0] is the
			// root.
			precedenceOrder[orderedIndex] = index;
			buildPosition[index] = orderedIndex;
			walkTableEntries[index] = true;
			orderedIndex++;
		}
		
		// With every operator rejected, the whole region is a run of operands.
		if (orderedIndex == 0) {
			PenParsingStrategy.parseOperandRun(unparsedNode);
			return;
		}
		
		int leftOperatorIndex, rightOperatorIndex, currentIndex;
		PenParseNode currentParseNode;
		PenUnparsedNode currentOperand;
		PenParseNode[] subTrees = new PenParseNode[numOperators];
		// Nodes are built in precedence order, so each one can hang under the nearest node already
		// built beside it.
		for (i = 0; i < orderedIndex; i++) {
			currentRecord = precedenceOrder[i];
			rightOperatorIndex = -1;
			leftOperatorIndex = -1;
			
			// The first node built is the root and is attached to nothing.
			if (i != 0) {
				for (currentIndex = currentRecord+1; currentIndex < numOperators; currentIndex++) {
					if (subTrees[currentIndex] != null) {
						rightOperatorIndex = currentIndex;
						break;
					}
				}
				
				for (currentIndex = currentRecord-1; currentIndex >= 0; currentIndex--) {
					if (subTrees[currentIndex] != null) {
						leftOperatorIndex = currentIndex;
						break;
					}
				}
			}

			if (prefixOperator[currentRecord]) {
				subTrees[currentRecord] = new PenUnaryNode(PenUnaryNode.SUBTYPE_PREFIX);
			}
			else {
				subTrees[currentRecord] = new PenBinaryNode(PenBinaryNode.SUBTYPE_EXPLICIT_OPERATOR);
			}

			currentParseNode = subTrees[currentRecord];
			currentParseNode.setExpressionRegion(regularOperators[currentRecord], regularOperators[currentRecord]);
			
			// The root is always built before this point, so at least one side has a built
			// neighbour.
			if (i != 0) {
				if (rightOperatorIndex >= 0 &&
					(leftOperatorIndex < 0 || buildPosition[rightOperatorIndex] >= buildPosition[leftOperatorIndex])) {
					// attach as the left child of the neighbouring subtree to the right
					subTrees[rightOperatorIndex].addChild(currentParseNode, PenBinaryNode.CHILD_LEFT);
				}
				else {
					// attach as the right child of the neighbouring subtree to the left
					subTrees[leftOperatorIndex].addChild(currentParseNode, PenBinaryNode.CHILD_RIGHT);
				}
			} // end of creating a binary or prefix operation

			rightOperatorIndex = -1;
			leftOperatorIndex = -1;
			// Operands reach only to the nearest surviving operator on each side; a rejected
			// operator falls inside an operand.
			for (currentIndex = currentRecord+1; currentIndex < numOperators; currentIndex++) {
				if (regularOperators[currentIndex] != null) {
					rightOperatorIndex = currentIndex;
					break;
				}
			}

			for (currentIndex = currentRecord-1; currentIndex >= 0; currentIndex--) {
				if (regularOperators[currentIndex] != null) {
					leftOperatorIndex = currentIndex;
					break;
				}
			}
			
			// A prefix operator takes only a right operand, running up to the next operator or to
			// endSymbol.
			if (prefixOperator[currentRecord]) {
				currentParseNode = subTrees[currentRecord];
				currentOperand = new PenUnparsedNode();
				
				if (rightOperatorIndex == -1) {
					currentOperand.setExpressionRegion(regularOperators[currentRecord].getNext(), endSymbol);
				}
				else {
					currentOperand.setExpressionRegion(regularOperators[currentRecord].getNext(), regularOperators[rightOperatorIndex].getPrev());
				}
				currentParseNode.addChild(currentOperand, PenUnaryNode.CHILD_OPERAND);
				PenParsingStrategy.parseOperandRun(currentOperand);
			} // ending creation of right operand subtree
			else {
				// A right neighbour that binds no tighter was built earlier and sits above, so the
				// symbols in between are this operator's right operand. A tighter neighbour is
				// built later and hangs here as the right child instead.
				if (rightOperatorIndex == -1 || operatorPrecedences[rightOperatorIndex] <= operatorPrecedences[currentRecord]) {
					// no operator to the right, or the one to the right binds no tighter -> make right unparsed node
					currentParseNode = subTrees[currentRecord];
					currentOperand = new PenUnparsedNode();
					
					if (rightOperatorIndex == -1) {
						currentOperand.setExpressionRegion(regularOperators[currentRecord].getNext(), endSymbol);
					}
					else {
						currentOperand.setExpressionRegion(regularOperators[currentRecord].getNext(), regularOperators[rightOperatorIndex].getPrev());
					}
					currentParseNode.addChild(currentOperand, PenBinaryNode.CHILD_RIGHT);
					PenParsingStrategy.parseOperandRun(currentOperand);
				} // ending creation of right operand subtree
				
				// The test on the left is strict: a left neighbour of equal precedence is built
				// later, because ties go right first, and it supplies the left subtree. For a-b-c,
				// the second minus gets the right operand c and no left operand. The first minus
				// then hangs as its left child, with operands a and b.
				if (leftOperatorIndex == -1 || operatorPrecedences[leftOperatorIndex] < operatorPrecedences[currentRecord]) {
					// no operator to the left, or the one to the left binds less tightly -> make left unparsed node
					currentParseNode = subTrees[currentRecord];
					currentOperand = new PenUnparsedNode();
					
					if (leftOperatorIndex == -1) {
						currentOperand.setExpressionRegion(startSymbol, regularOperators[currentRecord].getPrev());
					}
					else {
						currentOperand.setExpressionRegion(regularOperators[leftOperatorIndex].getNext(), regularOperators[currentRecord].getPrev());
					}
					currentParseNode.addChild(currentOperand, PenBinaryNode.CHILD_LEFT);
					PenParsingStrategy.parseOperandRun(currentOperand);
				} // ending creation of left operand subtree
			}
		} // end of loop over all operators in the expression
		
		// The first node built, the root, replaces the unparsed node.
		unparsedNode.replaceNode(subTrees[precedenceOrder[0]]);
	}

	/**
	 * Parses a run of operands with no regular operators between them. A single symbol or a single
	 * linked group is parsed directly. A longer run becomes an implied multiplication with one
	 * child per symbol or linked group.
	 */
	private static void parseOperandRun(final PenUnparsedNode unparsedNode) {
		PenSymbolNode currentSymbol;
		PenSymbolNode startSymbol = unparsedNode.getStartSymbol();
		PenSymbolNode endSymbol = unparsedNode.getEndSymbol();
		
		currentSymbol = startSymbol;
		if (startSymbol.parselink != null) {
			if (PenPreParsingStrategy.skipParseLink(startSymbol) == endSymbol) {
				PenParsingStrategy.parseLinkedRegion(unparsedNode);
				return;
			}
		}
		
		if (startSymbol == endSymbol) {
			PenParsingStrategy.parseOperand(unparsedNode);
			return;
		}

		boolean done = false;
		int numSymbols = 0;
		// Counts symbols, with a linked group counting as one.
		while (!done) {
			done = (currentSymbol == endSymbol);
			
			if (currentSymbol.parselink != null) {
				// A chained numeric group joins the group before it and is not counted.
				if (currentSymbol.getPrev() != null &&
					currentSymbol.getPrev().parselink != null &&
					currentSymbol.getPrev().getNumSubregions() == 0 &&
					currentSymbol.getPrev().getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT) &&
					currentSymbol.getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
					numSymbols--;
				}
				currentSymbol = PenPreParsingStrategy.skipParseLink(currentSymbol);
				done = (currentSymbol == endSymbol);
			}
			currentSymbol = currentSymbol.getNext();
			numSymbols++;
		}
		
		// A count of one is a number made of chained groups and is parsed as one linked region.
		if (numSymbols <= 1) {
			boolean breakpoint = false;
			PenParsingStrategy.parseLinkedRegion(unparsedNode);
			return;
		}

		// head replaces unparsedNode before its children are parsed. Each child is attached first,
		// because parsing ends by calling replaceNode on that child.
		PenImpliedMultNode head = new PenImpliedMultNode(numSymbols);
		unparsedNode.replaceNode(head);
		done = false;
		int currentIndex = 0;
		currentSymbol = startSymbol;
		while (!done) {
			done = (currentSymbol == endSymbol);
			if (currentSymbol.parselink == null) {
				PenUnparsedNode operand = new PenUnparsedNode();
				operand.setExpressionRegion(currentSymbol, currentSymbol);
				head.addChild(operand, currentIndex);
				PenParsingStrategy.parseOperand(operand);
			}
			else {
				// A numeric group (type 14) directly after another group whose closing symbol has
				// no subregions takes no child slot. parseLinkedRegion extends the earlier group
				// over it.
				if (currentSymbol.getPrev() != null &&
					currentSymbol.getPrev().parselink != null &&
					currentSymbol.getPrev().getNumSubregions() == 0 &&
					currentSymbol.getPrev().getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT) &&
					currentSymbol.getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
					currentSymbol = PenPreParsingStrategy.skipParseLink(currentSymbol);
					done = (currentSymbol == endSymbol);
					currentIndex--;
				}
				else {
					PenUnparsedNode operand = new PenUnparsedNode();
					PenSymbolNode matchingParen = PenPreParsingStrategy.skipParseLink(currentSymbol);
					operand.setExpressionRegion(currentSymbol, matchingParen);
					head.addChild(operand, currentIndex);
					PenParsingStrategy.parseLinkedRegion(operand);
					// Parsing continues after the group's matching symbol; if that symbol is
					// endSymbol, the run ends.
					currentSymbol = matchingParen;
					done = (currentSymbol == endSymbol);
				}
			}
			currentSymbol = currentSymbol.getNext();
			currentIndex++;
		} // end of while (!done) loop looking for operators or link symbols
	}

	/**
	 * Parses one symbol that is not linked: a fraction, a root, or a variable with an optional
	 * superscript. Anything else, and any linked symbol, stays unparsed.
	 */
	private static void parseOperand(final PenUnparsedNode unparsedNode) {
		PenSymbolNode currentSymbol = unparsedNode.getStartSymbol();
		PenCharacterModel currentChar = currentSymbol.getCharacter();
		PenParseNode currentParseNode = null;

		PenUnparsedNode leftUnparsedNode;
		PenUnparsedNode rightUnparsedNode;
		PenRegionNode subregion1;
		PenRegionNode subregion2;
		
		if (currentSymbol.parselink != null) {
			// it might be possible, for instance, that we mis-scale a ( or [, and it might be 
			// a multiplication symbol.  in order to handle this case, we first check to see
			// if it was a parenthesis or rectangular bracket with our best guess, then try
			// times.  it's still not yet done
			// TODO
			currentParseNode = null;
			return;
		}
		
		boolean handled = false;
		// For a fraction bar, subregion 0 is the numerator and subregion 1 the denominator.
		if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_FRACTION)) {
			currentParseNode = new PenFractionNode();
			subregion1 = currentSymbol.getSubregion(PenRegionNode.REGION_ABOVE);
			subregion2 = currentSymbol.getSubregion(PenRegionNode.REGION_BELOW);
			leftUnparsedNode = new PenUnparsedNode();
			rightUnparsedNode = new PenUnparsedNode();
			leftUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
			rightUnparsedNode.setExpressionRegion(subregion2.getFirstSymbol(), subregion2.getLastSymbol());
			currentParseNode.addChild(leftUnparsedNode, PenFractionNode.CHILD_NUMERATOR);
			currentParseNode.addChild(rightUnparsedNode, PenFractionNode.CHILD_DENOMINATOR);
			handled = true;
			PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
			PenParsingStrategy.parseRegularOperators(rightUnparsedNode);
		} // Done with fraction parsing
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROOT)) {
			// TODO allow the generation of the more general root PenSquareRootNode when the nth-root bar is recognized
			// TODO allow the generation of the absolute value PenSquareRootNode when the full-length vertical bar is recognized
			currentParseNode = new PenSquareRootNode(PenSquareRootNode.SUBTYPE_SQUARE_ROOT);
			subregion1 = currentSymbol.getSubregion(PenRegionNode.REGION_CONTAINS);
			leftUnparsedNode = new PenUnparsedNode();
			leftUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
			currentParseNode.addChild(leftUnparsedNode, PenSquareRootNode.CHILD_CONTENTS);
			handled = true;
			PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
		} // Done with square-root parsing
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROMAN) ||
			currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_OTHER)) {
			// TODO handle the case of subscripts and don't forget to propagate the subscripted node upwards
			// TODO handle the case of primes
			if (currentSymbol.hasSubregion(PenRegionNode.REGION_SUPER)) {
				// Subregion 2 is the superscript, so the variable becomes the base of an exponent
				// node.
				currentParseNode = new PenBinaryNode(PenBinaryNode.SUBTYPE_EXPONENT);
				PenOperandNode variableNode = new PenOperandNode(PenOperandNode.SUBTYPE_VARIABLE);
				variableNode.setExpressionRegion(currentSymbol, currentSymbol);
				currentParseNode.addChild(variableNode, PenBinaryNode.CHILD_LEFT);
				subregion1 = currentSymbol.getSubregion(PenRegionNode.REGION_SUPER);
				rightUnparsedNode = new PenUnparsedNode();
				rightUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
				currentParseNode.addChild(rightUnparsedNode, PenBinaryNode.CHILD_RIGHT);
				handled = true;
				PenParsingStrategy.parseRegularOperators(rightUnparsedNode);
			}
			else {
				currentParseNode = new PenOperandNode(PenOperandNode.SUBTYPE_VARIABLE);
				handled = true;
			}
		} // Done with variable parsing

		if (!handled) {
			// TODO make the operand parsing smart enough to handle random operands.
			// TODO if we don't make it smart enough to handle random operands
			// TODO then it must be the fall through case which was not recognized
			// TODO in which case we should deal with it somehow and not return here
			return;
		}
		
		// propagate the region bounding box and region up to the parent parseNode
		currentParseNode.setExpressionRegion(currentSymbol, currentSymbol);
		// The children replaced themselves inside currentParseNode while being parsed; now that
		// node replaces the unparsed one.
		unparsedNode.replaceNode(currentParseNode);
	}

	/**
	 * Parses a region that starts and ends with linked symbols (matched by their
	 * parselink members during preparsing): brackets, integrals, sums and chained numbers.
	 * @param unparsedNode the PenUnparsedNode covering the linked region
	 */
	private static void parseLinkedRegion(final PenUnparsedNode unparsedNode) {
		PenCharacterModel currentChar;
		PenRegionNode subregion1, subregion2;
		PenUnparsedNode leftUnparsedNode, rightUnparsedNode;
		PenParseNode currentParseNode = null;
		final PenSymbolNode startSymbol = unparsedNode.getStartSymbol();
		PenSymbolNode endSymbol = unparsedNode.getEndSymbol();

		currentChar = startSymbol.getCharacter();
		
		// Both ends must be linked symbols; otherwise the node stays unparsed.
		if (startSymbol.parselink == null || endSymbol.parselink == null) {
			return;
		}
		
		if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_LEFT)) {
			currentParseNode = new PenBracketsNode(PenBracketsNode.SUBTYPE_ROUND);
			PenUnparsedNode bracketContents = new PenUnparsedNode();
			
			currentParseNode.setExpressionRegion(startSymbol, endSymbol);
			bracketContents.setExpressionRegion(startSymbol.getNext(), endSymbol.getPrev());
			
			currentParseNode.addChild(bracketContents, PenBracketsNode.CHILD_CONTENTS);
			
			// Without a superscript on the closing bracket, the brackets node is the result.
			if (!endSymbol.hasSubregion(PenRegionNode.REGION_SUPER)) {
				unparsedNode.replaceNode(currentParseNode);
				PenParsingStrategy.parseRegularOperators(bracketContents);
				return;
			}

			// A superscript (subregion 2) on the closing bracket makes the brackets the base of an
			// exponent, as in (x+1)^2.
			PenBinaryNode powerNode = new PenBinaryNode(PenBinaryNode.SUBTYPE_EXPONENT);
			powerNode.addChild(currentParseNode, PenBinaryNode.CHILD_LEFT);
			currentParseNode = powerNode;
			subregion1 = endSymbol.getSubregion(PenRegionNode.REGION_SUPER);
			PenUnparsedNode exponentContents = new PenUnparsedNode();
			exponentContents.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
			powerNode.addChild(exponentContents, PenBinaryNode.CHILD_RIGHT);
			unparsedNode.replaceNode(powerNode);
			PenParsingStrategy.parseRegularOperators(exponentContents);
			PenParsingStrategy.parseRegularOperators(bracketContents);
		}
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_INTEGRAL)) {
			subregion1 = startSymbol.getSubregion(PenRegionNode.REGION_ABOVE);
			subregion2 = startSymbol.getSubregion(PenRegionNode.REGION_BELOW);
			// Limits are read from subregions 0 and 1, or from 2 and 3 when neither of the first
			// pair exists. Subregion 0 or 2 gives the upper limit.
			if (subregion1 == null && subregion2 == null && startSymbol.hasSubregion(PenRegionNode.REGION_SUPER) && startSymbol.hasSubregion(PenRegionNode.REGION_SUB)) {
				subregion1 = startSymbol.getSubregion(PenRegionNode.REGION_SUPER);
				subregion2 = startSymbol.getSubregion(PenRegionNode.REGION_SUB);
			}
			// A definite integral needs both limits; with only one, the integral is indefinite.
			if (subregion1 == null || subregion2 == null) {
				currentParseNode = new PenIntegralNode(PenIntegralNode.SUBTYPE_INDEFINITE);
			}
			else {
				currentParseNode = new PenIntegralNode(PenIntegralNode.SUBTYPE_DEFINITE);
				leftUnparsedNode = new PenUnparsedNode();
				rightUnparsedNode = new PenUnparsedNode();
				leftUnparsedNode.setExpressionRegion(subregion2.getFirstSymbol(), subregion2.getLastSymbol());
				rightUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
				((PenIntegralNode)currentParseNode).addChild(leftUnparsedNode, PenIntegralNode.CHILD_LOWER_LIMIT);
				((PenIntegralNode)currentParseNode).addChild(rightUnparsedNode, PenIntegralNode.CHILD_UPPER_LIMIT);
				PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
				PenParsingStrategy.parseRegularOperators(rightUnparsedNode);
			}
			
			currentParseNode.setExpressionRegion(startSymbol, startSymbol);
			PenUnparsedNode operand = new PenUnparsedNode();
			PenOperandNode operator = new PenOperandNode(PenOperandNode.SUBTYPE_VARIABLE);
			
			// The scope runs from after the integral sign to just before its linked partner, and
			// endSymbol becomes the variable of integration.
			operand.setExpressionRegion(startSymbol.getNext(), startSymbol.parselink.getPrev());
			operator.setExpressionRegion(endSymbol, endSymbol);
			
			((PenIntegralNode)currentParseNode).addChild(operand, PenIntegralNode.CHILD_SCOPE);
			((PenIntegralNode)currentParseNode).addChild(operator, PenIntegralNode.CHILD_WRT);
			unparsedNode.replaceNode(currentParseNode);
			PenParsingStrategy.parseRegularOperators(operand);
		}
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_RANGE)) {
			// For a sum sign, subregion 0 is the upper limit and subregion 1 the lower.
			subregion1 = startSymbol.getSubregion(PenRegionNode.REGION_ABOVE);
			subregion2 = startSymbol.getSubregion(PenRegionNode.REGION_BELOW);
			if (subregion1 == null) {
				currentParseNode = new PenRangeNode(PenRangeNode.SUBTYPE_INDEFINITE);
			}
			else {
				currentParseNode = new PenRangeNode(PenRangeNode.SUBTYPE_DEFINITE);
				rightUnparsedNode = new PenUnparsedNode();
				rightUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
				((PenRangeNode)currentParseNode).addChild(rightUnparsedNode, PenRangeNode.CHILD_UPPER_LIMIT);
				PenParsingStrategy.parseRegularOperators(rightUnparsedNode);
			}
			
			currentParseNode.setExpressionRegion(startSymbol, startSymbol);
			if (subregion2 != null) {
				leftUnparsedNode = new PenUnparsedNode();
				leftUnparsedNode.setExpressionRegion(subregion2.getFirstSymbol(), subregion2.getLastSymbol());
				((PenRangeNode)currentParseNode).addChild(leftUnparsedNode, PenRangeNode.CHILD_LOWER_LIMIT);
				PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
			}
			
			leftUnparsedNode = new PenUnparsedNode();
			// The scope is only the next symbol, or its whole linked group.
			PenSymbolNode lastSymbol = startSymbol.getNext();
			if (lastSymbol.parselink != null) {
				lastSymbol = PenPreParsingStrategy.skipParseLink(lastSymbol);
			}
			leftUnparsedNode.setExpressionRegion(startSymbol.getNext(), lastSymbol);
			((PenRangeNode)currentParseNode).addChild(leftUnparsedNode, PenRangeNode.CHILD_SCOPE);
			unparsedNode.replaceNode(currentParseNode);
			PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
		} // done parsing sum
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
			// extend the region over following chained numeric groups
			while (endSymbol.getNext() != null &&
				endSymbol.getNext().parselink != null &&
				endSymbol.getNumSubregions() == 0 &&
				endSymbol.getNext().getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
				// Each step jumps to the end of the next numeric group, so adjacent groups form
				// one number. This matches the skip in parseOperandRun.
				endSymbol = PenPreParsingStrategy.skipParseLink(endSymbol.getNext());
			}
			
			boolean isReal = false;
			PenSymbolNode currentNode = startSymbol;
			// Any symbol of type 13 before endSymbol makes the number real; otherwise it is an
			// integer.
			while (currentNode != endSymbol) {
				if (currentNode.getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_PUNCTUATION)) {
					isReal = true;
					break;
				}
				currentNode = currentNode.getNext();
			}
			
			if (isReal) {
				currentParseNode = new PenOperandNode(PenOperandNode.SUBTYPE_REAL);
			}
			else {
				currentParseNode = new PenOperandNode(PenOperandNode.SUBTYPE_INTEGER);
			}
			
			currentParseNode.setExpressionRegion(startSymbol, endSymbol);
			
			// A superscript on the last symbol makes the number the base of an exponent.
			if (!endSymbol.hasSubregion(PenRegionNode.REGION_SUPER)) {
				unparsedNode.replaceNode(currentParseNode);
				return;
			}

			PenBinaryNode powerNode = new PenBinaryNode(PenBinaryNode.SUBTYPE_EXPONENT);
			powerNode.addChild(currentParseNode, PenBinaryNode.CHILD_LEFT);
			currentParseNode = powerNode;
			subregion1 = endSymbol.getSubregion(PenRegionNode.REGION_SUPER);
			leftUnparsedNode = new PenUnparsedNode();
			leftUnparsedNode.setExpressionRegion(subregion1.getFirstSymbol(), subregion1.getLastSymbol());
			powerNode.addChild(leftUnparsedNode, PenBinaryNode.CHILD_RIGHT);
			unparsedNode.replaceNode(powerNode);
			PenParsingStrategy.parseRegularOperators(leftUnparsedNode);
		} // done parsing numbers
		else if (currentChar.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROMAN)) {
			
		}
	}

	/**
	 * Higher values bind tighter. Names ending in '=' and the relations bind loosest at 20, while
	 * empty or unknown names get 0 and are chosen as roots before anything else. For a+b*c, + (80)
	 * is chosen before * (100) and becomes the root.
	 */
	private static int getBinaryOperatorPrecedence(final PenCharacterModel singleChar) {
		String name = singleChar.getName();
		if (name.length() <= 0) {
			return 0;
		}
		else if (name.charAt(name.length()-1) == '=') {
			return 20;
		}
		else if (name.length() == 1) {
			switch (name.charAt(0)) {
				case '*':
				case '/':
					return 100;
				case '+':
				case '-':
					return 80;
				case '>':
				case '<':
					return 20;
				default:
					return 0;
			}
		}
		else if (name.equals("equiv")) {
			return 20;
		}
		else if (name.equals("+/-")) {
			return 80;
		}
		return 0;
	}
}

/*
 * Builds a parse tree while a java_cup LR parser runs: on each reduction the parser calls the
 * dispatch method with the production's action number, the symbol stack and the index of the
 * topmost symbol. The matching case reads the right-hand symbols at fixed offsets below that
 * index. It then either hands their values to PenParserResultNodeFactory or passes one value
 * through unchanged, and wraps the node in a new Symbol tagged with a nonterminal id. That Symbol
 * spans from the first right-hand symbol's left position to the last one's right position. Leaves
 * come from String token values and inner nodes from nodes built by earlier reductions, so the
 * tree grows bottom-up until action 0 calls done_parsing and returns the root.
 */
package com.tallezo.pen.recognition.parser.cup;

import com.tallezo.pen.recognition.parser.node.PenParserResultNode;
import com.tallezo.pen.recognition.parser.node.PenParserResultNodeFactory;

/** Class defining all actions on non-terminals and terminals */
class CUP$PenCupGeneratedStructuralParser$actions {

  /** Internal class private reference to the PenCupGeneratedStructuralParser.  This is used
   * to gain access to the context in which the parse was triggered.  
   */
  private final PenCupGeneratedStructuralParser parser;
  
  /** Class constructor
    * @param parser The PenCupGeneratedStructuralParser instance that caused this parser action class 
    * instance to be constructed */
  CUP$PenCupGeneratedStructuralParser$actions(PenCupGeneratedStructuralParser parser) { 
    // Binds this actions instance to the parser passed in; the field is final, so one instance
    // stays tied to that parser for its whole life.
    this.parser = parser;
  }
  
  /** Runs the action of the reduced production and returns the resulting symbol */
  public final java_cup.runtime.Symbol CUP$PenCupGeneratedStructuralParser$do_action(
    int                        CUP$PenCupGeneratedStructuralParser$act_num,
    java_cup.runtime.lr_parser CUP$PenCupGeneratedStructuralParser$parser,
    java.util.Stack            CUP$PenCupGeneratedStructuralParser$stack,
    int                        CUP$PenCupGeneratedStructuralParser$top) throws java.lang.Exception
    {
      
      /* Symbol object for return from actions */
      java_cup.runtime.Symbol CUP$PenCupGeneratedStructuralParser$result;

      /* select the action based on the action number */
      switch (CUP$PenCupGeneratedStructuralParser$act_num) {
        // Accepting reduction over two stack symbols: the value one below the top becomes the
        // result unchanged, and the topmost symbol adds only its right position to the span. With
        // top = 4, the node comes from element 3 and the span runs from element 3's left to
        // element 4's right.
        case 0:
          {
            // Each case declares its own RESULT inside a block, so values from one case can never
            // leak into another; if the cast below yields null, null is what gets returned.
            PenParserResultNode RESULT = null;
		// Offsets count down from the top: elementAt(top - 0) is the topmost symbol and
		// elementAt(top - 1) the one beneath it. This method only reads the stack; it never pushes
		// or pops.
		int vleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int vright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		// The cast requires the symbol at this slot to carry a PenParserResultNode; any other
		// value type throws ClassCastException, while a null value passes the cast unchanged.
		PenParserResultNode v = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 RESULT = v; 
              // Tags the result with symbol id 0 and takes its left edge from the lower symbol and
              // its right edge from the topmost, so the span covers both.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(0, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          /* ACCEPT */
          CUP$PenCupGeneratedStructuralParser$parser.done_parsing();
          // done_parsing was called just before this return, so the lr_parser stops its loop after
          // this action and the Symbol returned here carries the finished node out of the parse.
          return CUP$PenCupGeneratedStructuralParser$result;

        // Single-symbol reduction that, unlike the plain pass-through cases, wraps the topmost
        // value in a new node from createRootExpressionNode before tagging it with id 10.
        case 1:
          {
            PenParserResultNode RESULT = null;
		int valueleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int valueright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode value = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 // The factory receives the already built child node, so this reduction adds exactly one
		 // level above whatever subtree the topmost symbol carried.
		 RESULT = PenParserResultNodeFactory.createRootExpressionNode(value); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(10, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Three-symbol reduction: the values at top - 2 and top are combined, while the middle
        // symbol at top - 1 is not read at all and only lies inside the span.
        case 2:
          {
            PenParserResultNode RESULT = null;
		int leftleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left;
		int leftright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).right;
		PenParserResultNode left = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).value;
		int rightleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int rightright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode right = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 
						  // The factory gets code 15 with the lower, earlier operand first and the
						  // topmost one second, so the node's child order follows the input order.
						  RESULT = PenParserResultNodeFactory.createNode(15, left, right); 
              // Spans all three symbols: with top = 7 the left edge comes from element 5 and the
              // right edge from element 7, and the result is tagged id 9.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same three-symbol shape as case 2, reading only the outer two values; it differs only in
        // passing code 4 to the factory, and the result is again tagged id 9.
        case 3:
          {
            PenParserResultNode RESULT = null;
		int leftleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left;
		int leftright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).right;
		PenParserResultNode left = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).value;
		int rightleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int rightright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode right = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 
						  // Operand order is again earlier symbol first, so swapping left and
						  // right here would mirror the subtree.
						  RESULT = PenParserResultNodeFactory.createNode(4, left, right); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same shape as cases 2 and 3 with code 5; among these three cases, only the factory code
        // tells the resulting nodes apart, since all three reduce to id 9.
        case 4:
          {
            PenParserResultNode RESULT = null;
		int leftleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left;
		int leftright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).right;
		PenParserResultNode left = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).value;
		int rightleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int rightright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode right = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 
						  RESULT = PenParserResultNodeFactory.createNode(5, left, right); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Single-symbol pass-through: the topmost value is re-tagged as id 9 with the same span,
        // and no new node is created, so the same node object moves up the tree.
        case 5:
          {
            PenParserResultNode RESULT = null;
		int ileft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int iright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode i = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = i; 
              // Left and right both come from the same element, so the span is exactly that of the
              // one symbol being replaced.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(9, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Pass-through to id 7: the topmost symbol's node is reused as is, with its span
        // unchanged.
        case 6:
          {
            PenParserResultNode RESULT = null;
		int vleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int vright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode v = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = v; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(7, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Two-symbol reduction that joins adjacent values into one node with code 7, the lower
        // symbol first; the result is tagged id 7, the same id that case 6 produces.
        case 7:
          {
            PenParserResultNode RESULT = null;
		int sleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int sright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode s = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 // Both children are nodes built earlier, so repeated reductions of this form nest nodes,
		 // each new one holding the previous result as its first child.
		 RESULT = PenParserResultNodeFactory.createNode(7, s, n); 
              // Span runs from the lower symbol's left to the topmost symbol's right; with top = 9
              // that is element 8's left and element 9's right.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(7, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Pass-through to id 8, keeping the node and span of the single topmost symbol.
        case 8:
          {
            PenParserResultNode RESULT = null;
		int ileft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int iright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode i = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = i; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same two-symbol join as case 7, with the same factory code 7, but tagged id 8. The
        // factory cannot tell which of the two reductions built the node; only the parser sees the
        // different ids.
        case 9:
          {
            PenParserResultNode RESULT = null;
		int vleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int vright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode v = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = PenParserResultNodeFactory.createNode(7, v, n); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(8, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Pass-through to id 6; no node is built, so the child's node is shared upward unchanged.
        case 10:
          {
            PenParserResultNode RESULT = null;
		int i_mleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int i_mright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode i_m = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = i_m; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Second pass-through to id 6, reusing the topmost value and its span exactly as case 10
        // does.
        case 11:
          {
            PenParserResultNode RESULT = null;
		int fleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int fright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode f = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = f; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(6, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Pass-through to id 5, the id that most of the larger reductions below also produce.
        case 12:
          {
            PenParserResultNode RESULT = null;
		int sleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int sright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode s = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = s; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Another pass-through to id 5; like case 12, it only re-tags the existing node.
        case 13:
          {
            PenParserResultNode RESULT = null;
		int ne_mleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int ne_mright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode ne_m = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = ne_m; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Four-symbol reduction, as the span from top - 3 to top shows. Values are read from top -
        // 2 and top - 1, but the factory gets only the node at top - 1, with code 17. The symbols
        // at top - 3 and top contribute only their positions.
        case 14:
          {
            PenParserResultNode RESULT = null;
		int lleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left;
		int lright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).right;
		PenParserResultNode l = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).value;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 RESULT = PenParserResultNodeFactory.createNode(17, e); 
              // The left edge comes from top - 3, one slot lower than any value read, so the span
              // covers all four right-hand symbols and not just the two read.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Four-symbol reduction combining the first symbol (top - 3) with the third (top - 1)
        // under code 14. The second and fourth symbols are not read and only widen the span.
        case 15:
          {
            PenParserResultNode RESULT = null;
		int lleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left;
		int lright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).right;
		PenParserResultNode l = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).value;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 // Child order is the first symbol then the third, matching their left-to-right order in
		 // the input.
		 RESULT = PenParserResultNodeFactory.createNode(14, l, e); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same four-symbol layout as case 15 with code 13; both reduce to id 5 with identical
        // spans.
        case 16:
          {
            PenParserResultNode RESULT = null;
		int lleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left;
		int lright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).right;
		PenParserResultNode l = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).value;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 RESULT = PenParserResultNodeFactory.createNode(13, l, e); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Eleven-symbol reduction: the span runs from top - 10 to top, and values are read at top
        // - 8, top - 5 and top - 2. The one at top - 5 is typed Object, so it needs no
        // PenParserResultNode cast.
        case 17:
          {
            PenParserResultNode RESULT = null;
		int lleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-8)).left;
		int lright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-8)).right;
		PenParserResultNode l = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-8)).value;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-5)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-5)).right;
		Object e = (Object)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-5)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).value;
		 // Only the values at top - 8 and top - 2 reach the factory, under code 8, in that order.
		 RESULT = PenParserResultNodeFactory.createNode(8, l, n); 
              // With top = 30, the left edge comes from element 20 and the right edge from element
              // 30, covering all eleven symbols.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-10)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Twelve-symbol reduction spanning top - 11 to top. Values are read at top - 9, top - 6
        // (typed Object), top - 3 and top.
        case 18:
          {
            PenParserResultNode RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).value;
		int sleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).left;
		int sright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).right;
		Object s = (Object)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).value;
		int eleft1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left;
		int eright1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).right;
		PenParserResultNode e1 = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 // Argument order differs from stack order: the node at top - 3 goes first, then the lower
		 // one at top - 9, then the topmost. Passing them in stack order would give the factory a
		 // different child sequence.
		 RESULT = PenParserResultNodeFactory.createNode(9, e1, e, n); 
              // With top = 40 the span runs from element 29's left to element 40's right.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-11)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same twelve-symbol layout as case 18 with code 10, including the same argument order:
        // the node at top - 3 first, then top - 9, then top.
        case 19:
          {
            PenParserResultNode RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).value;
		int sleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).left;
		int sright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).right;
		Object s = (Object)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).value;
		int eleft1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left;
		int eright1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).right;
		PenParserResultNode e1 = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 // The first two arguments again come from top - 3 then top - 9, the reverse of their
		 // order on the stack.
		 RESULT = PenParserResultNodeFactory.createNode(10, e1, e, n); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-11)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same twelve-symbol layout as cases 18 and 19 with code 11; across these three cases,
        // only the factory code differs.
        case 20:
          {
            PenParserResultNode RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-9)).value;
		int sleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).left;
		int sright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).right;
		Object s = (Object)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-6)).value;
		int eleft1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).left;
		int eright1 = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).right;
		PenParserResultNode e1 = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-3)).value;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode n = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 // Keeps the same swapped order as cases 18 and 19, so nodes from all three cases line up
		 // child for child.
		 RESULT = PenParserResultNodeFactory.createNode(11, e1, e, n); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-11)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Three-symbol reduction that returns the middle value unchanged. The outer two symbols
        // add only their positions, widening the span to all three.
        case 21:
          {
            PenParserResultNode RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 RESULT = e; 
              // With top = 6 the result keeps element 5's node but spans element 4's left to
              // element 6's right.
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Same shape as case 21: the middle node is passed up unchanged, and the outer symbols
        // contribute only the span edges.
        case 22:
          {
            PenParserResultNode RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode e = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		 RESULT = e; 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(5, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Two-symbol reduction joining the lower and topmost nodes under code 16; the result is
        // tagged id 4.
        case 23:
          {
            PenParserResultNode RESULT = null;
		int tleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left;
		int tright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).right;
		PenParserResultNode t = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).value;
		int uleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int uright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		PenParserResultNode u = (PenParserResultNode)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = PenParserResultNodeFactory.createNode(16, t, u); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(4, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Leaf reduction: the topmost symbol's value must be a String, and it becomes a terminal
        // node under code 3, the same number as the id the result is tagged with.
        case 24:
          {
            PenParserResultNode RESULT = null;
		int nleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int nright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		// A non-String value fails this cast with ClassCastException; a null value passes the cast
		// and is handed to the factory as is.
		String n = (String)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = PenParserResultNodeFactory.createTerminalNode(3, n); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(3, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Leaf reduction building a terminal node with code 1 from the token's String value; the
        // result is tagged id 1.
        case 25:
          {
            PenParserResultNode RESULT = null;
		int ileft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int iright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		String i = (String)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = PenParserResultNodeFactory.createTerminalNode(1, i); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(1, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Leaf reduction building a terminal node with code 2 from the token's String value; the
        // result is tagged id 2, so in all three leaf cases the code matches the id.
        case 26:
          {
            PenParserResultNode RESULT = null;
		int lleft = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left;
		int lright = ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right;
		String l = (String)((java_cup.runtime.Symbol) CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).value;
		 RESULT = PenParserResultNodeFactory.createTerminalNode(2, l); 
              CUP$PenCupGeneratedStructuralParser$result = new java_cup.runtime.Symbol(2, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$PenCupGeneratedStructuralParser$stack.elementAt(CUP$PenCupGeneratedStructuralParser$top-0)).right, RESULT);
            }
          return CUP$PenCupGeneratedStructuralParser$result;

        // Reached for any action number outside 0 to 26; the checked Exception propagates out of
        // the method through its throws clause and ends the parse with the given message.
        default:
          throw new Exception(
             "Invalid action number found in internal parse table");

        }
    }
}

package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A class for tokenizing a stroke or collection of strokes.  A stroke is represented as an
 * array of PenStrokePacket objects.  The class represents a stroke as a sequence of shape
 * tokens.
 * <br><br>
 * Tokens are divided into the following categories:<BR>
 * <UL>
 * <LI>Angled Lines: The list includes diagonal lines in each of the four directions.</LI>
 * <LI>Horizontal/Vertical Lines</LI>
 * <LI>Curves: The list includes curved lines bulging in each of the four directions</LI>
 * <LI>Loops</LI>
 * </UL>
 */

public class PenStrokeFeatureTokenizer {


    /**
     * The maximum number of combined results returned by fuzzy tokenization.
     */
    private static final int MAX_RESULTS_TO_RETURN = 20;

    /**
     * The value for the smoothness parameter that gives the straightest possible representation
     */
    public static final double HIGH_SMOOTHNESS = 0.5;

    /**
     * The middle of the range of smoothness values.
     */
    public static final double MID_SMOOTHNESS = 0.8;

    /**
     * The value for the smoothness parameter that gives the least straight representation
     */
    public static final double LOW_SMOOTHNESS = 1;

    private static final boolean SORT_STROKES = false;

    /**
     * The number of quadrants along each side of the grid used by findQuadrants
     */
    private static final int QUADRANT_DIM = 3;


    /**
     * Only static methods are offered; the private constructor stops instances.
     */
    private PenStrokeFeatureTokenizer() {

    }

    /**
     * Tokenizes a full stroke collection
     * Before tokenization, each stroke is sized and positioned against the full image
     * as an entire word or sentence.
     *
     * @param collection A PenStrokeCollectionModel representing the form's strokes.
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a list containing the ordered tokens identified in the strokes made
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList tokenize(PenStrokeCollectionModel collection, double smoothness)
    throws WmiNoReadAccessException {

        PenStrokeModel[] strokes = PenStrokeUtil.createStrokeArray(collection);
        return tokenize(strokes, 0, strokes.length, smoothness);
    }

    /**
     * Tokenizes a single stroke
     * Before tokenization, each stroke is sized and positioned against the image
     * to be interpretted as a single character.
     *
     * @param stroke A PenStrokeModel to be tokenized
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a list containing the ordered tokens identified in the strokes made
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList tokenize(PenStrokeModel stroke, double smoothness)
    throws WmiNoReadAccessException {

        PenStrokeModel[] strokes = new PenStrokeModel[]{stroke};
        return tokenize(strokes, 0, 1, smoothness);
    }

    /**
     * Tokenizes an array of strokes
     * Before tokenization, each stroke is sized and positioned against the form as
     * as whole to be interpretted as a single character.
     *
     * @param strokes an array containing strokes to be tokenized.
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a list containing the ordered tokens identified in the strokes made
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList tokenize(PenStrokeModel[] strokes, double smoothness)
    throws WmiNoReadAccessException {

        return tokenize(strokes, 0, strokes.length, smoothness);
    }

    /**
     * Tokenizes a subset interval of a stroke collection.
     * Before tokenization, each stroke is sized and positioned against the form as
     * as whole to be interpretted as a single character.
     *
     * @param strokes Array containing the entire stroke collection
     * @param startIndex the index in the array of the first stroke to parse.
     * @param endIndex the index of the element after the last element to include in parsing.
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a list containing the ordered tokens identified in the strokes made,
     * sized and positioned appropriately
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList tokenize(PenStrokeModel[] strokes, int startIndex, int endIndex, double smoothness)
    throws WmiNoReadAccessException {

        PenStrokeFeatureList tokens =  new PenStrokeFeatureList();
        // Packets are built for every stroke in the array, not just the interval, and all of them
        // are rescaled below against the interval's bounds.
        PenStrokePacket[][] imagePacs = PenStrokeUtil.createPacketArray(strokes);
        Rectangle bounds = null;
        // Bounds are the union over [startIndex, endIndex). An empty interval leaves them null,
        // which normalize cannot take, so at least one stroke is required.
        for (int l=startIndex; l<endIndex; l++) {
            Rectangle currBounds = strokes[l].getBounds();
            if (bounds != null) {
                bounds = bounds.union(currBounds);
            } else {
                bounds = currBounds;
            }
        }
        // normalize replaces the packets in place, so from here on imagePacs holds coordinates
        // scaled to the 100 unit box.
        imagePacs = normalize(imagePacs, bounds);
        for (int l=startIndex; l<endIndex; l++) {
            Rectangle currBound = strokes[l].getBounds();
            // With saveAll false, tokenizeStroke returns a single node, the head of the best
            // segmentation chain.
            ShapeNode node = tokenizeStroke(imagePacs[l], currBound, smoothness, false)[0];
            copyNodeIntoList(node, tokens);
            tokens.endStroke();
        }

        tokens.setBounds(bounds);

        // This is the same scale as normalize, so the rectangle matches the normalized packets.
        // Bounds of 200 x 50 give scale 0.5 and a 100 x 25 rectangle at the origin.
        float scale = 100.0f / Math.max(bounds.width, bounds.height);
        Rectangle scaledRight = new Rectangle(0, 0, (int)(bounds.width * scale), (int)(bounds.height * scale));
        tokens.setQuadrants(findQuadrants(Arrays.copyOfRange(imagePacs, startIndex, endIndex), scaledRight));

        return tokens;
    }

    /**
     * Scales a collection of packets based on the scale given by a bounding rectangle
     *
     * @param imagePacs to be scaled based on the bounds
     * @param bounds a rectangle describing the scale of the packets to scale
     * @return A scaled version of the given packets
     */
    private static PenStrokePacket[][] normalize(PenStrokePacket[][] imagePacs, Rectangle bounds) {

        // normalize the input to the extents of a 100 x 100 box
        float scale = 100.0f / Math.max(bounds.width, bounds.height);
        for (int l=0; l<imagePacs.length; l++) {
            for (int m=0; m<imagePacs[l].length; m++) {
                // Packets are shifted so the bounds' corner becomes (0,0), then scaled so the
                // larger side spans 100, keeping the aspect ratio. With bounds at (10,20) of size
                // 200 x 50, a packet at (110,60) becomes (50,20). The cast to int truncates.
                imagePacs[l][m] = new PenStrokePacket((int)((imagePacs[l][m].x - bounds.x) * scale),
                                                      (int)((imagePacs[l][m].y - bounds.y) * scale));
            }
        }

        return imagePacs;
    }

    /**
     * A method for external classes to implement further testing of subcharacter feature tokenization.
     * This differs from the regular tokenize function in that the result strokes are returned separately so as to
     * keep them distinct for statistical purposes, fuzzy tokenization returns an array consisting of one
     * list for each stroke describing all segmentations of XMI factorized strokes that meet the threshhold cutoff,
     * and sorted by confidence (for further reference, see method 'tokenizeStroke' below)
     *
     * @param collection a collection containing strokes to be tokenized
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a set of possible segmentations of the given stroke collection
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList[] fuzzyTokenize(PenStrokeCollectionModel collection, double smoothness)
    throws WmiNoReadAccessException {

        PenStrokeFeatureList[][] tokenLists = fuzzyTokenizeVerbose(collection, smoothness);
        PenStrokeFeatureList[] resultTokens = null;

        // The number of combinations is the product of the per-stroke candidate counts. A stroke
        // with no candidates makes it 0 and the result empty.
        int numLists = 1;
        for (int l=0; l < tokenLists.length; l++) {
            numLists *= tokenLists[l].length;
        }
        // a negative product means the multiplication overflowed
        if (numLists < 0) {
            numLists = MAX_RESULTS_TO_RETURN;
        } else {
            numLists = Math.min(MAX_RESULTS_TO_RETURN, numLists);
        }
        resultTokens = new PenStrokeFeatureList[numLists];

        // Start at the beginning of each token set, so the highest value
        // strokes from each set are combined first
        int[] currIndices = new int[tokenLists.length];
        Arrays.fill(currIndices, 0);
        // Each result joins the current pick of every stroke, and then one stroke's pick is
        // advanced. The results follow a single greedy path rather than listing every combination.
        for (int l=0; l<resultTokens.length; l++) {
            resultTokens[l] = combine(tokenLists, currIndices);
            advanceIndices(tokenLists, currIndices);
        }

        return resultTokens;
    }

    /**
     * Combine one token list from each list in lists
     *
     * @param lists a 2D array whose columns represent options for stroke segmentations
     * @param indices the index to take from each list
     * @return A combination of one of the elements in each list
     */
    private static PenStrokeFeatureList combine(PenStrokeFeatureList[][] lists, int[] indices) {

        PenStrokeFeatureList tokens = new PenStrokeFeatureList();
        for (int l=0; l<lists.length; l++) {
            // indices[l] must be a valid position in lists[l], and every row must be non-null.
            tokens.appendList(lists[l][indices[l]]);
        }
        return tokens;
    }

    /**
     * Increase the index of whichever list has the highest confidence.
     * This enables fuzzy tokenization to find the highest confidence valid strokes first.
     *
     * @param lists An array representing the possible stroke options.
     * @param indices the indices of the stroke segmentation to be returned
     */
    private static void advanceIndices(PenStrokeFeatureList[][] lists, int[] indices) {

        // Because of >=, ties go to the later list. If no list has a further entry, indices are
        // left unchanged and the next combine repeats the same combination.
        int maxIndex = -1;
        float maxVal = Float.NEGATIVE_INFINITY;
        for (int l=0; l<indices.length; l++) {
            if (indices[l] + 1 < lists[l].length) {
                if (lists[l][indices[l]+1].getConfidence() >= maxVal) {
                    maxIndex = l;
                    maxVal = lists[l][indices[l]+1].getConfidence();
                }
            }
        }
        if (maxIndex != -1) {
            indices[maxIndex]++;
        }
    }

    /**
     * A method for external classes to implement further testing of subcharacter feature tokenization.
     * This differs from the regular tokenize function in that the result strokes are returned separately so as to
     * keep them distinct for statistical purposes, fuzzy tokenization returns an array consisting of one
     * list for each stroke describing all segmentations of XMI factorized strokes that meet the threshhold cutoff,
     * and sorted by confidence (for further reference, see method 'tokenizeStroke' below)
     *
     * @param collection a collection containing strokes to be tokenized
     * @param smoothness A value between HIGH_SMOOTHNESS and LOW_SMOOTHNESS indicating how
     * straight the shapes in a stroke ought to be.
     * @return a set of possible segmentations of the given stroke collection
     * @throws WmiNoReadAccessException WmiNoReadAccessException
     */
    public static PenStrokeFeatureList[][] fuzzyTokenizeVerbose(PenStrokeCollectionModel collection, double smoothness)
    throws WmiNoReadAccessException {

        // These packets are not normalized, and each stroke is measured against its own bounds
        // rather than the collection's.
        PenStrokePacket[][] imagePacs = PenStrokeUtil.createPacketArray(collection);
        PenStrokeFeatureList[][] tokens = new PenStrokeFeatureList[imagePacs.length][];

        Rectangle bounds = null;
        for (int l=0; l<imagePacs.length; l++) { // for each stroke
            try {
                // The lock is held only while this child's bounds are read. The finally block
                // releases it even when acquiring it fails.
                WmiModelLock.readLock(collection, true);
                bounds = ((PenStrokeModel)collection.getChild(l)).getBounds();
            } catch (WmiNoReadAccessException e) {
                e.printStackTrace();
                // On failure the loop stops, and the entries for this stroke and every later one
                // stay null.
                break;
            } finally {
                WmiModelLock.readUnlock(collection);
            }
            // With saveAll, there is one candidate for each possible end of the first shape, best
            // first.
            ShapeNode[] nodesByStart = tokenizeStroke(imagePacs[l], bounds, smoothness, true);

            tokens[l] = new PenStrokeFeatureList[nodesByStart.length];
            for (int m=0; m<nodesByStart.length; m++) {
                tokens[l][m] = new PenStrokeFeatureList();
                copyNodeIntoList(nodesByStart[m], tokens[l][m]);
                tokens[l][m].endStroke();
            }
        }
        return tokens;
    }

    /**
     * Finds the highest-scoring split of one stroke's packets into shapes, working backwards from
     * the last packet to the first. Adjacent shapes share their junction packet, so a shape ending
     * at packet e is followed by the best chain starting at e. Requires at least one packet. With
     * saveAll false, only the head of the best chain is returned. With saveAll true, the method
     * returns, for each packet e, the best chain whose first shape spans 0..e, sorted with the
     * highest confidence first.
     */
    private static ShapeNode[] tokenizeStroke(PenStrokePacket[] imagePacs, Rectangle bounds, double smoothness, boolean saveAll) {

        int currBeginToken;
        int currEndToken;
        int numPackets = imagePacs.length;
        int centerX = bounds.x + (bounds.width / 2);
        int centerY = bounds.y + (bounds.height / 2);
        double totalConf = Double.NEGATIVE_INFINITY;
        ShapeNode[] nodesByStart = new ShapeNode[numPackets];
        ShapeNode[] nodesByStopper = null;

        if (saveAll) {
            nodesByStopper = new ShapeNode[numPackets];
        }

        // For each subsequence, we try to find the best possible partition of its elements into shapes.
        for (currBeginToken = numPackets - 1; currBeginToken>=0; currBeginToken--) {
            nodesByStart[currBeginToken] = new ShapeNode();
            totalConf = Double.NEGATIVE_INFINITY;
            for (currEndToken = currBeginToken; currEndToken<=numPackets-1; currEndToken++) {
                PenStrokeShape currShape = PenStrokeShape.createStrokeShape(imagePacs, currBeginToken,
                                                                           currEndToken - currBeginToken + 1,
                                                                           bounds);
                double currPacScore = Double.NEGATIVE_INFINITY;
                ShapeNode nodeFollowing = null;

                // The following shape starts at the packet that ends the current one;
                // a shape ending at the last packet has no follower.
                if (currBeginToken != currEndToken && currEndToken != numPackets - 1) {
                    // currEndToken is greater than currBeginToken here, so this node was completed
                    // in an earlier pass.
                    nodeFollowing = nodesByStart[currEndToken];
                }
                currPacScore = cumulativeConfidence(currShape, nodeFollowing,
                                                    currEndToken - currBeginToken + 1,
                                                    numPackets, smoothness, bounds);
                // Strict > keeps the earliest end among equal scores. A score of -Infinity never
                // replaces the initial empty node.
                if (currPacScore > totalConf) {
                    copyNodeInfo(nodesByStart[currBeginToken], nodesByStart, currShape,
                                 currPacScore, currEndToken, centerX, centerY);
                    totalConf = currPacScore;
                }
                if (saveAll) {
                    // Begin 0 is the last pass, so every chain linked here is already final.
                    if (currBeginToken == 0) {
                        try {
                            nodesByStopper[currEndToken] = new ShapeNode();
                            copyNodeInfo(nodesByStopper[currEndToken], nodesByStart,
                                         (PenStrokeShape)currShape.clone(), currPacScore, currEndToken, centerX, centerY);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (saveAll) {
            // The comparator orders by confidence, highest first, and puts null entries last.
            Arrays.sort(nodesByStopper, new ShapeNodeComparator());
            return nodesByStopper;
        } else {
            return (new ShapeNode[]{nodesByStart[0]});
        }
    }

    /**
     * Prints out the shape associated with every node in the list of nodes
     * down to which every packet in the shape should be accounted for
     *
     * @param start the head of the list
     * @param length the number of packets being factorized
     */
    private static void debugPrint(ShapeNode start, int length) {

        // start is the first connection in the list,
        // each node lists the number of packets it consumes
        int currCharStart = 0;
        // nextIndex is the packet where the next shape begins, which is also this shape's last
        // packet. -1 marks the final shape, printed as running to length-1 with '*'.
        for (ShapeNode node = start; node != null; node = node.next) {
            if (node.nextIndex >= 0) {
                System.out.println("[" + currCharStart + " - " + node.nextIndex + "]: " +
                                   node.shape.toStringVerbose());
            } else {
                System.out.println("[" + currCharStart + " - " + (length-1) + "*]: " +
                                   node.shape.toStringVerbose());
            }
            // guard against a node that points to itself
            if (node == node.next) {
                break;
            }
            currCharStart = node.nextIndex;
        }
    }

    /**
     *  Copies information from the given node to a list of shapes
     *
     * @param currNode The node from which to copy the information
     * @param list the list to which to copy the node information
     */
    private static void copyNodeIntoList(ShapeNode currNode, PenStrokeFeatureList list) {

        // The list takes the head node's cumulative log confidence. The chain itself is rewritten:
        // absorbed nodes are unlinked and the merged shape is stored on the node that remains.
        list.setConfidence((float)currNode.confidence);
        ShapeNode first = currNode;
        while (currNode != null) {

            // combine when appropriate
            while((currNode.next != null) && (currNode.next.shape != null)) {
                PenStrokeShape combined = currNode.shape.combine(currNode.next.shape);
                if (combined != null) {
                    // keep combining after new junction is established
                    currNode.shape = combined;
                    currNode.next = currNode.next.next;
                } else {
                    // no further combinations are possible
                    break;
                }
            }
            // A single-packet first shape links back to its own node (see copyNodeInfo), so a
            // self-link ends the walk.
            if (currNode == currNode.next) {
                break;
            }
            currNode = currNode.next;
        }
        currNode = first;

        while (currNode != null) {
            list.appendToken(currNode.shape);
            // guard against a node that points to itself
            if (currNode == currNode.next) {
                break;
            }
            currNode = currNode.next;
        }
    }

    /**
     * Copies the information from 'shape' and 'currPacScore' to the given node,
     * setting the node's 'next' value based on whether or not 'currEndToken' is at the end of the stroke
     * If it is, node.next is set to null, otherwise, the appropriate element in nodesByStart is copied.
     *
     * @param node The node to which information needs to be copied
     * @param nodesByStart an array mapping segment indices to the stroke node they start
     * @param shape The shape delimited by node and node.next
     * @param currPacScore the confidence of the shape
     * @param currEndToken the last packed index of the shape
     * @param centerX the x-coordinate of the center of the stroke being copied
     * @param centerY the y-coordinate of the center of the stroke being copied
     */
    private static void copyNodeInfo(ShapeNode node, ShapeNode[] nodesByStart,
                                     PenStrokeShape shape, double currPacScore, int currEndToken,
                                     int centerX, int centerY) {

        node.confidence = currPacScore;
        node.shape = shape;
        // When the shape ends before the last packet, the node links to the chain starting at that
        // end packet. If the shape is a single packet at the node's own start, that link points
        // back to the node itself, which the list walks guard against.
        if (currEndToken < nodesByStart.length - 1) {
            node.nextIndex = currEndToken;
            node.next = nodesByStart[currEndToken];
        } else {
            node.nextIndex = -1;
            node.next = null;
        }
    }


    /**
     * Takes a given shape and the CUMULATIVE confidence rating of all of the
     * shapes in the subsequence that begins after the current shape.
     *
     * The result is the natural log of the product of
     * 1) The length factor, 2) The shape's confidence, and 3) The shape's amalgamation value,
     * plus the cumulative (log) confidence of the following node, if there is one.
     * So the cumulative confidence of a series of shapes is the sum of these logs.
     *
     * @param currShape Shape whose confidence is currently being met
     * @param nextShape the child node of the shape whose confidence is currently being met
     * @param currentLength the number of packets in the shape starting with currShape
     * @param totalLength the total number of packets in the stroke being factorized
     * @param smoothness a number between 0 and 1 indicating how accurate the shapes should be
     * @param bounds the bounds of all strokes currently being tokenized
     * @return the confidence of currShape
     */
    private static double cumulativeConfidence(PenStrokeShape currShape,
                                               ShapeNode nextShape,
                                               int currentLength,
                                               int totalLength, double smoothness,
                                               Rectangle bounds) {

        double lenFactor = lengthAdjustment(bounds, currentLength, 1, totalLength, smoothness);
        double toAdd = 1.0f;
        if (nextShape != null) {
            toAdd = amalgamateShapes(currShape, nextShape.shape);
        }

        // Scores are logs, so the scores of a chain add rather than multiply. A zero amalgamation
        // factor makes the log -Infinity, which rules out two lines of the same orientation in a
        // row. A zero shape confidence does the same for that shape.
        double toRet = Math.log(currShape.getConfidence() * lenFactor * toAdd);
        if (nextShape != null) {
            toRet += nextShape.confidence;
        }
        return toRet;
    }

    /**
     * Returns a value by which shapes decrease in confidence as they
     * become smaller in the scope of the entire equation
     *
     * @param bounds the bounds of the current stroke
     * @param numPointsCurrShape the number of packets in currShape
     * @param numPointsTotal a multiplier applied to numPointsCurrShape
     * @param length The number of packets being factorized
     * @param smooth A measure of how jagged the shape should be
     * @return A coefficient by which the confidence of a set of points should be treated
     */
    private static double lengthAdjustment(Rectangle bounds, int numPointsCurrShape,
                                           int numPointsTotal, int length, double smooth) {

        double result = 1;
        double width = Math.max(bounds.width, bounds.height);
        // This is the share of the larger bounds side covered by the shape's packet count, capped
        // at 2 - smooth and raised to the power smooth. With width 100, 40 packets and smooth 0.8:
        // min(0.4, 1.2) = 0.4, and 0.4^0.8 is about 0.48. Because of the cap, long shapes gain at
        // most (2 - smooth)^smooth, about 1.16 at 0.8.
        result = Math.pow(Math.min((double)(numPointsCurrShape * numPointsTotal) / width,
                                       2 - smooth), smooth);

        return result;
    }

    /**
     * Returns a value representing how AMALGAMATABLE the shapes are.
     * Two lines of the same orientation give 0, every other pair gives 1.
     *
     * @param s1 any shapes
     * @param s2 any shapes
     * @return 0 if the shapes are lines of the same orientation, 1 otherwise
     */
    private static double amalgamateShapes(PenStrokeShape s1, PenStrokeShape s2) {
        double result = 1;
        if (s1 instanceof PenStrokeLine && s2 instanceof PenStrokeLine) {
            if (s1.getOrientation() == s2.getOrientation()) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Divides the container into a QUADRANT_DIM x QUADRANT_DIM grid and records
     * which cells contain packets.
     *
     * @param packets an array of packets to be sorted into quadrants
     * @param container cointainer for all of the given packets to be divided into quadrants
     * @return a bit mask with one bit set for each populated quadrant
     */
    private static int findQuadrants (PenStrokePacket[][] packets, Rectangle container) {

        int[] quadCount = new int[(int)Math.pow(QUADRANT_DIM, 2)];

        Arrays.fill(quadCount, 0);
        // Cells are at least 7 units wide and high, so in a container narrower than 21 the last
        // column may stay empty. A 100 x 25 container gives cells of 33 x 8.
        int quadWidth = Math.max(7, container.width / QUADRANT_DIM);
        int quadHeight = Math.max(7, container.height / QUADRANT_DIM);

        for (int l=0; l<packets.length; l++) {
            for (int m=0; m<packets[l].length; m++) {
                int hEnc = (int)((packets[l][m].x - container.x) / quadWidth);
                int vEnc = (int)((packets[l][m].y - container.y) / quadHeight);
                // Clamping puts packets on the far edge into the last cell: x = 99 with 33-wide
                // cells gives 3, which is clamped to 2.
                hEnc = Math.min(hEnc, QUADRANT_DIM - 1);
                vEnc = Math.min(vEnc, QUADRANT_DIM - 1);

                // Cells are numbered row by row. A packet at (50,10) in a 100 x 100 container
                // lands in cell 1 and later sets bit 1, and the mask uses at most 9 bits.
                quadCount[vEnc * QUADRANT_DIM + hEnc]++;
            }
        }

        // encode the quadrants into a number, setting one bit
        // for each quadrant that is populated
        int encoded = 0;
        for (int l=0; l<quadCount.length; l++) {
            if (quadCount[l] > 0) {
                encoded |= 1 << l;
            }
        }
        return encoded;
    }


    /**
     * An instrument for use in sorting the list of ShapeNodes from greatest to lowest value
     */
    private static class ShapeNodeComparator implements Comparator {

        /**
         * Sorts by confidence in descending order, with nulls after every node. Anything other
         * than null or a ShapeNode throws.
         */
        public int compare(Object n1, Object n2) {
            if ((n1 == null) && (n2 == null)) {
                return 0;
            } else if ((n1 == null) && (n2 instanceof ShapeNode)) {
                return 1;
            } else if ((n2 == null) && (n1 instanceof ShapeNode)) {
                return -1;
            } else if ((n1 instanceof ShapeNode) && (n2 instanceof ShapeNode)) {
                double v1 = ((ShapeNode)n1).confidence;
                double v2 = ((ShapeNode)n2).confidence;
                if (v1 == v2) {
                    return 0;
                } else if (v1 > v2) {
                    return -1;
                }
                return 1;
            }
            throw new RuntimeException("trying to compare something that isn't a ShapeNode:" + n1 + " and " + n2);
        }

        public boolean equals(Object comp) {
            return comp instanceof ShapeNodeComparator;
        }
    }


    /**
     * Defines a node for use in the process of tokenizing a stroke.
     *
     */
    private static class ShapeNode {
        /**
         * The packet index where the next shape starts, or -1 when this shape runs to the last
         * packet.
         */
        public int nextIndex;
        public PenStrokeShape shape;
        /**
         * The cumulative log score of the chain from this node on, -Infinity until scored.
         */
        public double confidence;
        public ShapeNode next;

        /**
         * Simple contructor of the ShapeNode
         */
        public ShapeNode() {
            nextIndex = -1;
            shape = null;
            confidence = Double.NEGATIVE_INFINITY;
            next = null;
        }
    }
}

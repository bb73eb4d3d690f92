package com.tallezo.pen.recognition.character.stroketokenization;

import java.util.ArrayList;

/**
 * Secondary interpreter for merging stroke shapes
 *
 * <p>Each row of the tables below is a flat list of pairs: the id of the shape to combine with, followed by
 * the id of the combined shape.</p>
 */
class PenStrokeShapeCombinations
{
	/**
	 * Rows are indexed directly by line id, so only ids 0 to 7 are valid here. Keys and results in
	 * every row lie in 8 to 23.
	 */
	private static final int[][] LINE_CURVE_MAP = new int[][] {
		{8, 15,     9, 8,    15, 15,   16, 17,   17, 17,        23, 16       },
		{8, 8,    9, 8,     10, 9,    16, 17,   17, 18,        18, 18       },
		{9, 9,   10, 9,     11, 10,   17, 18,   18, 19,        19, 19       },
		{10, 10, 11, 10,    12, 11,   18, 19,   19, 20,        20, 20       },
		{11, 11, 12, 11,    13, 12,   19, 20,   20, 21,        21, 21       },
		{12, 12, 13, 12,    14, 13,   20, 21,   21, 22,        22, 22       },
		{13, 13, 14, 13,    15, 14,   21, 22,   22, 23,        23, 23       },
		{8, 15,  14, 14,    15, 14,   16, 16,   22, 23,        23, 16       }
	};
	
	/**
	 * Row k belongs to shape id k + 8, so ids 8 to 23 map to rows 0 to 15. Keys here lie in 0 to 7
	 * and results in 8 to 23.
	 */
	private static final int[][] CURVE_LINE_MAP = new int[][] {
		{3, 8,   4, 8,    5, 9       }, 
		{4, 9,   5, 9,    6, 10      }, 
		{5, 10,  6, 10,   7, 11      }, 
		{6, 11,  7, 11,   0, 12      }, 
		{7, 12,  0, 12,   1, 13      }, 
		{0, 13,  1, 13,   2, 14      }, 
		{1, 14,  2, 14,   3, 15      }, 
		{2, 15,  3, 15,   4, 8       }, 
		{5, 16,  4, 16,   3, 23      }, 
		{6, 17,  5, 17,   4, 16      }, 
		{7, 18,  6, 18,   5, 17      }, 
		{0, 19,  7, 19,   6, 18      }, 
		{1, 20,  0, 20,   7, 19      }, 
		{2, 21,  1, 21,   0, 20      }, 
		{3, 22,  2, 22,   1, 21      }, 
		{4, 23,  3, 23,   2, 22      }
	};
	
	/**
	 * Indexed like CURVE_LINE_MAP, with row k for id k + 8. Both keys and results lie in 8 to 23.
	 */
	private static final int[][] CURVE_CURVE_MAP = new int[][] {
		{10, 9,  11, 9       },
		{11, 10, 12, 10      },
		{12, 11, 13, 11      },
		{13, 12, 14, 12      },
		{14, 13, 15, 13      },
		{15, 14, 8, 14       },
		{8, 15,  9, 15       },
		{9, 8,   10, 8       },
		{22, 23, 21, 23      },
		{23, 16, 22, 16      },
		{16, 17, 23, 17      },
		{17, 18, 16, 18      },
		{18, 19, 17, 19      },
		{19, 20, 18, 20      },
		{20, 21, 19, 21      },
		{21, 22, 20, 22      },
	};

	/**
	 * Search the given array as pairs and return the result integer
	 *
	 * @param array The flat array of id/result pairs to search
	 * @param id The id to search for (in the first element of the pair)
	 * @return The id in the second element of the pair, or the negative one
	 */
	private static int searchArray( int[] array, int id )
	{
		// Steps over key/result pairs and returns at the first matching key. For example,
		// searching LINE_CURVE_MAP row 0 for 9 returns 8.
		for( int i=0; i<array.length; i+=2 )
			if( array[i] == id )
				return array[i+1];
		// Every stored result is 8 or more, so a negative return always means no combination.
		return -1;
	}
	
	/**
	 * Searches the map to see if a valid combination may be made between a line and the shape with the given id
	 *
	 * @param id The stroke shape ID to find a stroke shape combination for
	 * @return new shape token ID for the combined shaped, or negative one for not valid
	 */
	public static int combineLineAndCurve( int id, int newId )
	{
		// An id outside 0 to 7 throws ArrayIndexOutOfBoundsException rather than returning -1.
		return searchArray( LINE_CURVE_MAP[id], newId );
	}
	
	/**
	 * Searches the map to see if a valid combination may be made between a curve and the shape with the given id
	 *
	 * @param id The stroke shape ID to find a stroke shape combination for
	 * @return new shape token ID for the combined shaped, or negative one for not valid
	 */
	public static int combineCurveAndLine( int id, int newId )
	{
		// Ids below 8 or above 23 fall outside the 16 rows and throw
		// ArrayIndexOutOfBoundsException.
		return searchArray( CURVE_LINE_MAP[id - 8], newId );
	}
	
	/**
	 * Searches the map to see if a valid combination may be made between curves and the shape with the given id
	 *
	 * @param id The stroke shape ID to find a stroke shape combination for
	 * @return new shape token ID for the combined shaped, or negative one for not valid
	 */
	public static int combineCurveAndCurve( int id, int newId )
	{
		return searchArray( CURVE_CURVE_MAP[id - 8], newId );
	}
	
	/**
	 * Rebuilds the three tables from the rotation rules and prints them as array-literal rows. The
	 * line-curve pass regroups the per-curve info into one row per line id, because LINE_CURVE_MAP
	 * is indexed that way.
	 */
	private static void printCombineDiagnostics()
	{
		System.out.println( "Line-curve" );
		int[] ids = new int[3];
		int[] results = new int[3];
		
		// Eight buckets, one for each line id that rotateCurveAsLine produces.
		ArrayList[] inverse = new ArrayList[8];
		for( int i=0; i<inverse.length; i++ )
			inverse[i] = new ArrayList();
		
		for( int i=8; i<24; i++ )
		{
			getLineCurveCombineInfo( i, ids, results );
			// Each curve contributes three curve/result pairs, one to each of three line buckets.
			inverse[ ids[0] ].add( new Integer(i) );
			inverse[ ids[0] ].add( new Integer(results[0]) );
			
			inverse[ ids[1] ].add( new Integer( i) );
			inverse[ ids[1] ].add( new Integer(results[1]) );
			
			inverse[ ids[2] ].add( new Integer(i) );
			inverse[ ids[2] ].add( new Integer(results[2]) );
		}
		
		for( int i=0; i<inverse.length; i++ )
		{
			System.out.println( i );
			System.out.print( "{ " );
			for( int j=0; j<inverse[i].size(); j++ )
			{
				System.out.print( inverse[i].get(j) );
				if( j < inverse[i].size()-1 )
					System.out.print( ", " );
			}
			
			System.out.println( " }," );
		}
		
		System.out.println();
		
		
		
		
		// Curve-line and curve-curve rows are printed in id order 8 to 23, the same order as the
		// rows of their tables.
		System.out.println( "Curve-line" );
		for( int i=8; i<24; i++ )
		{
			System.out.println();
			getCurveLineCombineInfo( i, ids, results );
			System.out.println( i );
			System.out.print( "{ " + ids[0] + ", " + results[0] );
			System.out.print( ", " + ids[1] + ", " + results[1] );
			System.out.println( ", " + ids[2] + ", " + results[2] + " }" );
		}
		
		
		System.out.println();
		System.out.println( "Curve-curve" );
		for( int i=8; i<24; i++ )
		{
			System.out.println();
			getCurveCurveCombineInfo( i, ids, results );
			System.out.println( i );
			System.out.print( "{ " + ids[0] + ", " + results[0] );
			System.out.print( ", " + ids[1] + ", " + results[1] );
			System.out.println( ", " + ids[2] + ", " + results[2] + " }" );
		}
	}
	
	
	/**
	 * Prints the same combinations as shape names. Line-curve entries put the line first; the
	 * other two passes put the curve first.
	 */
	private static void printCombineDiagnosticsVerbose()
	{
		System.out.println( "Line-curve" );
		int[] results = new int[3];
		int[] ids = new int[3];
		for( int i=8; i<24; i++ )
		{
			System.out.println();
			getLineCurveCombineInfo( i, ids, results );
			System.out.println( PenStrokeShape.idToString(ids[0]) + " + " + PenStrokeShape.idToString(i) + " = " + PenStrokeShape.idToString(results[0]) );
			System.out.println( PenStrokeShape.idToString(ids[1]) + " + " + PenStrokeShape.idToString(i) + " = " + PenStrokeShape.idToString(results[1]) );
			System.out.println( PenStrokeShape.idToString(ids[2]) + " + " + PenStrokeShape.idToString(i) + " = " + PenStrokeShape.idToString(results[2]) );
		}
		
		System.out.println();
		System.out.println( "Curve-line" );
		for( int i=8; i<24; i++ )
		{
			System.out.println();
			getCurveLineCombineInfo( i, ids, results );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[0]) + " = " + PenStrokeShape.idToString(results[0]) );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[1]) + " = " + PenStrokeShape.idToString(results[1]) );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[2]) + " = " + PenStrokeShape.idToString(results[2]) );
		}
		
		System.out.println();
		System.out.println( "Curve-curve" );
		for( int i=8; i<24; i++ )
		{
			System.out.println();
			getCurveCurveCombineInfo( i, ids, results );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[0]) + " = " + PenStrokeShape.idToString(results[0]) );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[1]) + " = " + PenStrokeShape.idToString(results[1]) );
			System.out.println( PenStrokeShape.idToString(i) + " + " + PenStrokeShape.idToString(ids[2]) + " = " + PenStrokeShape.idToString(results[2]) );
		}
	}
	
	
	/**
	 * Maps a curve onto a line id and turns it by amount steps, wrapping modulo 8. Clockwise
	 * curves start from id - 8 and others from id - 16.
	 */
	private static int rotateCurveAsLine( int id, int amount )
	{
		int result = 0;
		int start = 0;
		if( PenStrokeShape.isClockwise(id) )
			start = id - 8;
		else
			start = id - 8 - 8;
		// Java's % keeps the sign of the dividend, so the +8 keeps the result in 0 to 7 whenever
		// start + amount >= -8. For example, start 2 and amount -5 give (2 - 5 + 8) % 8 = 5.
		result += (start + amount + 8) % 8;
		return result;
	}
	
	private static int rotateCurveAsCurve( int id, int amount )
	{
		// Applies the same rotation but keeps the curve in its own block. For a start in 0 to 7,
		// clockwise results stay in 8 to 15 and others in 16 to 23. For example, start 7 and
		// amount 2 give 9, or 17 when not clockwise.
		int result = 8;
		int start = 0;
		boolean cw = PenStrokeShape.isClockwise(id);
		if( cw )
			start = id - 8;
		else
			start = id - 8 - 8;
		result += (start + amount + 8) % 8;
		
		if( !cw )
			result += 8;
		
		return result;
	}
	
	
	/**
	 * Direction is -1 for clockwise curves. The lines one step either side and the aligned line
	 * combine with the curve. The preceding line leaves the curve unchanged; the other two turn it
	 * one step. ids and results need at least three elements and are overwritten.
	 */
	private static void getLineCurveCombineInfo( int id, int[] ids, int[] results )
	{
		int direction = 1;
		if( PenStrokeShape.isClockwise(id) )
			direction = -1;
		
		ids[0] = rotateCurveAsLine( id, -direction );
		ids[1] = rotateCurveAsLine( id, 0 );
		ids[2] = rotateCurveAsLine( id, direction );
		
		results[0] = id;
		results[1] = rotateCurveAsCurve( id, direction );
		results[2] = results[1];
	}
	
	
	private static void getCurveLineCombineInfo( int id, int[] ids, int[] results )
	{
		// The sign here is the opposite of getLineCurveCombineInfo: +1 for clockwise curves.
		int direction = 1;
		if( PenStrokeShape.isClockwise(id) )
			direction = 1;
		else
			direction = -1;
		
		// Lines 3, 4 and 5 steps around combine. Only the line 5 steps away turns the curve by one
		// step.
		ids[0] = rotateCurveAsLine( id, 3*direction );
		ids[1] = rotateCurveAsLine( id, 4*direction );
		ids[2] = rotateCurveAsLine( id, 5*direction );
		
		results[0] = id;
		results[1] = id;
		results[2] = rotateCurveAsCurve( id, direction );
	}
	
	
	private static void getCurveCurveCombineInfo( int id, int[] ids, int[] results )
	{
		int direction = 1;
		if( PenStrokeShape.isClockwise(id) )
			direction = 1;
		else
			direction = -1;
		
		// Curves 2, 3 and 4 steps away combine. The first two turn the result one step; the curve
		// 4 steps away turns it two.
		ids[0] = rotateCurveAsCurve( id, 2*direction );
		ids[1] = rotateCurveAsCurve( id, 3*direction );
		ids[2] = rotateCurveAsCurve( id, 4*direction );
		
		results[0] = rotateCurveAsCurve( id, direction );
		results[1] = results[0];
		results[2] = rotateCurveAsCurve( id, 2*direction );
	}
}

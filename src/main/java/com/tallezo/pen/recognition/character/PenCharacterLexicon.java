/*
 * Builds a lexicon of symbol records from one or more resource bundles. Each bundle value is split
 * on commas, and the resulting String array is stored under its bundle key, while the third and
 * later fields are turned into CATEGORY_ flags stored under the first field. Iterators return
 * those arrays, not keys, either in load order or in random order, and getAttributes looks up the
 * flags by a record's first field.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.util.StringTools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

public class PenCharacterLexicon
{

    /**
     * Each alphabet constant is a single bit whose position is the index of its bundle in
     * RESOURCE_BUNDLE_NAMES, which is how createLexicon(int) picks bundles; ALL_LEXICONS leaves
     * out LOWER_CASE_TEST and DEMO.
     */
    public static final int ROMAN_ALPHABET = 1;
    public static final int GREEK_ALPHABET = 2;
    public static final int NUMERALS = 4;
    public static final int BRACKETS = 8;
    public static final int MATH_OPERATORS = 16;
    public static final int LOWER_CASE_TEST = 32;
    public static final int DEMO = 64;
    public static final int ALL_LEXICONS = ( ROMAN_ALPHABET | GREEK_ALPHABET | NUMERALS | BRACKETS | MATH_OPERATORS );

    /**
     * The CATEGORY_ flags are separate bits, so one record can carry several; for example
     * openbracket and largeop give 0x04 | 0x02 = 0x06.
     */
    public static final int CATEGORY_NO_INDICES = 0x01;
    public static final int CATEGORY_LARGE_OPERATOR = 0x02;
    public static final int CATEGORY_OPEN_BRACKET = 0x04;
    public static final int CATEGORY_CLOSE_BRACKET = 0x08;
    public static final int CATEGORY_CENTERED_RIGHT = 0x10;
    public static final int CATEGORY_CENTERED_LEFT = 0x20;
    public static final int CATEGORY_ROOT = 0x40;

    private static final String RESOURCE_PATH = "com.tallezo.pen.recognition.character.resources.";
    private static final String[] RESOURCE_BUNDLE_NAMES = { "RomanAlphabetLexicon", "GreekAlphabetLexicon",
            "NumeralsLexicon", "BracketsLexicon", "MathOperatorLexicon", "LowerCaseTestLexicon", "Demo" };

    private static final String NO_INDICES_STRING = "noindex";
    private static final String LARGE_OPERATOR_STRING = "largeop";
    private static final String OPEN_BRACKET_STRING = "openbracket";
    private static final String CLOSE_BRACKET_STRING = "closebracket";
    private static final String CENTERED_RIGHT_STRING = "rightcenter";
    private static final String CENTERED_LEFT_STRING = "leftcenter";
    private static final String ROOT_STRING = "root";

    private Random rand = null;
    private Map map = null;
    /**
     * orderedKeyList keeps keys in load order for the iterators, and attrMap holds flags keyed by
     * a record's first field rather than its bundle key.
     */
    private ArrayList orderedKeyList = null;
    private Map attrMap = null;

    private PenCharacterLexicon()
    {
        map = new HashMap();
        orderedKeyList = new ArrayList();
        attrMap = new HashMap();
    }

    public Iterator iterator()
    {
        return new InOrderIterator();
    }

    public Iterator randomIterator()
    {
        return new RandomIterator();
    }

    public int size()
    {
        return orderedKeyList.size();
    }

    /**
     * Returns 0 both when the string has no flags and when it has no entry at all, which includes
     * records with two or fewer fields.
     */
    public int getAttributes(String canonicalString)
    {
        int rtnVal = 0;
        Integer val = (Integer) attrMap.get( canonicalString );
        if ( val != null )
        {
            rtnVal = val.intValue();
        } 
        return rtnVal;
    }

    private void loadFromResourceBundle(String bundleName)
    {
        ResourceBundle rb = StringTools.getResourceBundle( bundleName );
        Enumeration keys = rb.getKeys();
        while ( keys.hasMoreElements() )
        {
            Object key = keys.nextElement();
            String attrString = rb.getString( (String) key );
            // Fields are not trimmed, so a flag word matches only when the bundle writes it
            // without surrounding spaces; unknown words are ignored.
            String[] attributes = attrString.split( "," );
            map.put( key, attributes );
            if ( attributes.length > 2 )
            {
                int flags = 0;
                for (int i = 2; i < attributes.length; i++)
                {                    
                    if ( attributes[i].equals( NO_INDICES_STRING ) )
                    {
                        flags |= CATEGORY_NO_INDICES;
                    }
                    else if ( attributes[i].equals( LARGE_OPERATOR_STRING ) )
                    {
                        flags |= CATEGORY_LARGE_OPERATOR;
                    }
                    else if ( attributes[i].equals( OPEN_BRACKET_STRING ) )
                    {
                        flags |= CATEGORY_OPEN_BRACKET;
                    }
                    else if ( attributes[i].equals( CLOSE_BRACKET_STRING ) )
                    {
                        flags |= CATEGORY_CLOSE_BRACKET;
                    }
                    else if ( attributes[i].equals( CENTERED_RIGHT_STRING ) )
                    {
                        flags |= CATEGORY_CENTERED_RIGHT;
                    }
                    else if ( attributes[i].equals( CENTERED_LEFT_STRING ) )
                    {
                        flags |= CATEGORY_CENTERED_LEFT;
                    }
                    else if ( attributes[i].equals( ROOT_STRING ) )
                    {
                        flags |= CATEGORY_ROOT;
                    }                    
                }                
                attrMap.put( attributes[0], new Integer( flags ) );
            }
            // A key loaded again from a later bundle replaces its array in map but is added to the
            // list a second time, so size counts it twice and the iterators return the newer array
            // twice.
            orderedKeyList.add( key );
        }
    }

    /**
     * Loads bundle i when bit i of flags is set; for example ROMAN_ALPHABET | NUMERALS = 5 loads
     * RomanAlphabetLexicon and NumeralsLexicon, bits above 6 are ignored, and 0 gives an empty
     * lexicon.
     */
    public static PenCharacterLexicon createLexicon(int flags)
    {
        PenCharacterLexicon rtnLexicon = new PenCharacterLexicon();
        for (int i = 0; i < RESOURCE_BUNDLE_NAMES.length; i++)
        {
            if ( ( flags & ( 1 << i ) ) != 0 )
            {
                rtnLexicon.loadFromResourceBundle( RESOURCE_PATH + PenCharacterLexicon.RESOURCE_BUNDLE_NAMES[i] );
            }
        }
        return rtnLexicon;
    }

    public static PenCharacterLexicon createLexicon(String bundleName)
    {
        PenCharacterLexicon rtnLexicon = new PenCharacterLexicon();
        rtnLexicon.loadFromResourceBundle( bundleName );
        return rtnLexicon;
    }
    

    /**
     * Returns the stored arrays in the order their keys were loaded; next does not check hasNext.
     */
    private class InOrderIterator implements Iterator
    {
        private int i = 0;

        public InOrderIterator()
        {
            ;
        }

        public boolean hasNext()
        {
            return i < orderedKeyList.size();
        }

        public Object next()
        {
            return map.get( orderedKeyList.get( i++ ) );
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Copies every array from an in-order pass, then returns each once at random by removing a
     * random element; the Random is created on first use and shared by all random iterators of
     * this lexicon, and next on an empty list throws IllegalArgumentException.
     */
    private class RandomIterator implements Iterator
    {
        private ArrayList values = null;

        public RandomIterator()
        {
            if ( rand == null )
            {
                rand = new Random();
            }
            values = new ArrayList();

            Iterator iter = iterator();
            while ( iter.hasNext() )
            {
                values.add( iter.next() );
            }
        }

        public boolean hasNext()
        {
            return values.size() > 0;
        }

        public Object next()
        {
            int i = rand.nextInt( values.size() );
            Object value = values.get( i );
            values.remove( i );
            return value;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

}

/*
 * Loads a table of characters from a resource bundle in which each value is a comma-separated
 * record: name, XML name, LaTeX name, description, a structural type word, then semantic type
 * words. Each accepted record is stored in entries under an integer ID, assigned in the order the
 * bundle's keys are enumerated. Lookup maps turn bundle keys, LaTeX names and, when an alias
 * bundle is given, names and extra aliases into those IDs. Callers resolve a string to an ID with
 * getCharacterID or findLatexCharacter, then read fields with the ID-based accessors; the
 * iterators yield IDs.
 */
package com.tallezo.pen.recognition.character;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

public class PenCharacterDatabase implements Serializable
{

    private static final long serialVersionUID = -4147509368479110876L;

    /**
     * Each TYPE_STRUCTURAL constant is the index of its word in STRUCTURAL_TYPE_STRINGS, so the
     * constructor stores the matched index directly; the count must equal that array's length for
     * the matching loop to work.
     */
    public static final int NUM_STRUCTURAL_TYPES = 14;
    public static final int TYPE_STRUCTURAL_OPERATOR = 0; // large centered operator
    public static final int TYPE_STRUCTURAL_INTEGRAL = 1; // large centered operator with top and bottom range
    public static final int TYPE_STRUCTURAL_RANGEOP = 2;
    public static final int TYPE_STRUCTURAL_HOR_OP = 3; // horizontal centered operators like overbar, underline
    public static final int TYPE_STRUCTURAL_BRACKETS = 4; // brackets
    public static final int TYPE_STRUCTURAL_ROOT = 5; // a root symbol
    public static final int TYPE_STRUCTURAL_PUNCTUATION = 6; // punctuation
    public static final int TYPE_STRUCTURAL_CENTERED = 7; // any character that has all it's strokes in the middle
    // bounding box
    public static final int TYPE_STRUCTURAL_ASCENDER = 8; // top ascender: t,d,f
    public static final int TYPE_STRUCTURAL_DESCENDER = 9; // bottom descender: g,j,p,q,y
    public static final int TYPE_STRUCTURAL_EXTENDER = 10; // top and bottom extender: l
    public static final int TYPE_STRUCTURAL_I = 11, TYPE_STRUCTURAL_J = 12, TYPE_STRUCTURAL_UNKNOWN = 13;

    /**
     * Each constant in this group is a bit position, not a stored value: getCharacterSemanticType
     * returns a bitfield, so a binary operator is tested with (type & (1 << TYPE_OPERATOR_BINARY))
     * != 0, and a record listing both unary and binary yields 1 | 4 = 5.
     */
    public static final int NUM_SEMANTIC_TYPES = 17;
    public static final int TYPE_OPERATOR_UNARY = 0; // prefix unary:+,-,#
    public static final int TYPE_OPERATOR_POSTFIX_UNARY = 1; // postfix unary: !, '
    public static final int TYPE_OPERATOR_BINARY = 2; // binary: +,-,*,/
    public static final int TYPE_OPERATOR_SUBSCRIPT = 3;
    public static final int TYPE_OPERATOR_INTEGRAL = 4;
    public static final int TYPE_OPERATOR_RANGE = 5; // front range: sum,int
    public static final int TYPE_OPERATOR_OVERBAR = 6;
    public static final int TYPE_OPERATOR_UNDERLINE = 7;
    public static final int TYPE_BRACKET_LEFT = 8; // left bracket: (, [, {
    public static final int TYPE_BRACKET_RIGHT = 9; // right bracket: ), ], }
    public static final int TYPE_BRACKET_PARALLEL = 10; // left or right bracket: |
    public static final int TYPE_OPERAND_ROOT = 11;
    public static final int TYPE_OPERAND_FRACTION = 12;
    public static final int TYPE_OPERAND_PUNCTUATION = 13;
    public static final int TYPE_OPERAND_DIGIT = 14;
    public static final int TYPE_OPERAND_ROMAN = 15;
    public static final int TYPE_OPERAND_OTHER = 16;

    // Bundles used to load the character database. The character bundle lists both structural and semantic types;
    // semantic types are stored in CharacterEntry as a bitfield of flags.
    public static final String DEFAULT_CHARACTER_DATABASE = "com.tallezo.pen.recognition.character.resources.character";
    public static final String DEFAULT_ALIAS_DATABASE = "com.tallezo.pen.recognition.character.resources.aliases";

    public static final String[] STRUCTURAL_TYPE_STRINGS = new String[] { "operator", "integral", "rangeop",
            "horizontal", "brackets", "root", "punctuation", "centered", "ascender", "descender", "extender",
            "small_i", "small_j", "unknown" };

    public static final String[] SEMANTIC_TYPE_STRINGS = new String[] { "unary", "postunary", "binary", "subscript",
            "integral", "range", "overbar", "underline", "open", "close", "parallel", "root", "fraction",
            "punctuation", "digit", "roman", "other" };

    /**
     * numentries is one past the highest ID stored, and maxentries is only the starting capacity
     * of the entries array and the maps.
     */
    protected int numentries;
    protected int maxentries = 1000;

    /**
     * entries is indexed by character ID; stringMap maps bundle keys to IDs, latexMap maps LaTeX
     * names to IDs, and aliasMap, present only when an alias bundle is named, maps names, XML
     * names and extra aliases to bundle keys.
     */
    protected CharacterEntry[] entries;
    protected Map stringMap;

    protected Map aliasMap;
    protected Map latexMap;

    public PenCharacterDatabase()
    {
        this( DEFAULT_ALIAS_DATABASE, DEFAULT_CHARACTER_DATABASE );
    }

    public PenCharacterDatabase(String characterBundleName)
    {
        this( null, characterBundleName );
    }

    public PenCharacterDatabase(String aliasBundleName, String characterBundleName)
    {
        numentries = 0;
        entries = new CharacterEntry[maxentries];
        stringMap = new HashMap( maxentries );

        // Without an alias bundle aliasMap stays null, and getCharacterID then treats its argument
        // as a bundle key.
        if ( aliasBundleName != null )
        {
            aliasMap = new HashMap( maxentries * 2 );
        }
        latexMap = new HashMap( maxentries );

        ResourceBundle bundle = ResourceBundle.getBundle( characterBundleName );

        // entries with fewer than five fields are skipped
        Enumeration keys = bundle.getKeys();
        // The ID is taken before the type checks below, so a record with five or more fields that
        // is later rejected still uses up an ID; its slot in entries stays null while numentries
        // can pass it, and the accessors and iterators can then reach that null slot.
        int nextValue = 0;
        while ( keys.hasMoreElements() )
        {
            Object key = keys.nextElement();
            String entrystring = bundle.getString( (String) key );
            String[] tokens = entrystring.split( "," );
            if ( tokens.length >= 5 )
            {

                for ( int i = 0; i < tokens.length; i++ )
                {
                    tokens[i] = tokens[i].trim();
                }

                CharacterEntry entry = new CharacterEntry();
                entry.value = nextValue++;
                entry.name = tokens[0];
                entry.XMLname = tokens[1];
                entry.latexName = tokens[2];
                entry.description = tokens[3];

                int i;
                // Matches the fifth field against the structural words; for example "descender"
                // stops the loop at i = 9. If nothing matches, the loop ends with i equal to
                // NUM_STRUCTURAL_TYPES and the record is skipped.
                for ( i = 0; i < NUM_STRUCTURAL_TYPES; i++ )
                {
                    if ( tokens[4].equals( STRUCTURAL_TYPE_STRINGS[i] ) )
                    {
                        entry.structuralType = i;
                        break;
                    }
                }

                if ( i != NUM_STRUCTURAL_TYPES )
                {

                    int rawType = 0;
                    // Fields from the sixth on are semantic words; unknown words are ignored and
                    // each known word sets its bit, so repeats are harmless.
                    for ( i = 5; i < tokens.length; i++ )
                    {
                        int j;
                        for ( j = 0; j < NUM_SEMANTIC_TYPES; j++ )
                        {
                            if ( tokens[i].equals( SEMANTIC_TYPE_STRINGS[j] ) )
                            {
                                rawType = ( 1 << j );
                                entry.semanticType |= rawType;
                                break;
                            }
                        }
                    }

                    // A record with no recognized semantic word is not stored.
                    if ( entry.semanticType != 0 )
                    {
                        // Grows the array by doubling when the new ID falls past its end; the copy
                        // covers the first numentries slots, which hold every stored entry.
                        if ( entry.value >= entries.length )
                        {
                            CharacterEntry[] temp = new CharacterEntry[entries.length * 2];
                            System.arraycopy( entries, 0, temp, 0, numentries );
                            entries = temp;
                        }
                        entries[entry.value] = entry;
                        if ( numentries <= entry.value )
                            numentries = entry.value + 1;

                        stringMap.put( key, new Integer( entry.value ) );
                        // A repeated LaTeX name, name or XML name overwrites the earlier mapping,
                        // so the record enumerated last wins.
                        latexMap.put( entry.latexName, new Integer( entry.value ) );

                        if ( aliasMap != null )
                        {
                            aliasMap.put( entry.name, key );
                            aliasMap.put( entry.XMLname, key );
                        }
                    }
                }
            }
        }

        // Each comma-separated word in the alias bundle maps to that bundle entry's key; a word
        // already present, including any name or XML name from the character bundle, keeps its
        // first mapping, and empty values are skipped.
        if ( aliasMap != null )
        {
            ResourceBundle aliasResourceBundle = ResourceBundle.getBundle( aliasBundleName, Locale.getDefault() );
            Enumeration aliasKeys = aliasResourceBundle.getKeys();
            while ( aliasKeys.hasMoreElements() )
            {
                Object key = aliasKeys.nextElement();
                String valueString = aliasResourceBundle.getString( (String) key );
                if ( valueString.length() > 0 )
                {
                    String[] values = valueString.split( "," );
                    for ( int i = 0; i < values.length; i++ )
                    {
                        String newAlias = values[i].trim();
                        if ( !aliasMap.containsKey( newAlias ) )
                        {
                            aliasMap.put( values[i].trim(), key );
                        }
                    }
                }
            }
        }

    }

    public int getNumCharacters()
    {
        return numentries;
    }

    /**
     * Resolves in two steps, alias to bundle key and then key to ID; with an alias map, an unknown
     * alias, or one whose key has no stored record, returns -1.
     */
    public int getCharacterID(String value)
    {
        if ( aliasMap == null || aliasMap.containsKey( value ) )
        {
            String alias = (String) ( aliasMap != null ? aliasMap.get( value ) : value );
            if ( stringMap.containsKey( alias ) )
            {
                return ( (Integer) stringMap.get( alias ) ).intValue();
            }
            else
            {
                return -1;
            }
        }

        return -1;
    }

    /**
     * LaTeX names are looked up directly in latexMap, but when an alias map exists the name must
     * also be an alias, otherwise -1 is returned even though latexMap holds it.
     */
    public int findLatexCharacter(String value)
    {
        if ( aliasMap == null || aliasMap.containsKey( value ) )
        {
            if ( latexMap.containsKey( value ) )
            {
                return ( (Integer) latexMap.get( value ) ).intValue();
            }
        }
        return -1;
    }

    /**
     * The accessors index entries by ID without checks: an ID outside the array throws
     * ArrayIndexOutOfBoundsException, and an ID whose slot is empty throws NullPointerException.
     */
    public String getCharacterName(int value)
    {
        return entries[value].name;
    }

    public String getCharacterXMLName(int value)
    {
        return entries[value].XMLname;
    }

    public String getCharacterLatexName(int value)
    {
        return entries[value].latexName;
    }

    public String getCharacterDescription(int value)
    {
        return entries[value].description;
    }

    public int getCharacterStructuralType(int value)
    {
        return entries[value].structuralType;
    }

    public int getCharacterSemanticType(int value)
    {
        return entries[value].semanticType;
    }

    public Iterator iterator()
    {
        return new InOrderIterator();
    }

    public Iterator randomIterator()
    {
        return new RandomIterator();
    }

    /** Inner class to hold the character information for the database */
    private class CharacterEntry
    {
        String name;
        String XMLname;
        String latexName;
        int value;
        String description;
        int structuralType;
        int semanticType;

        public CharacterEntry()
        {

        }
    }

    /**
     * Yields IDs 0 to numentries - 1 as Integer objects; next does not check hasNext and keeps
     * counting past the end.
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
            return i < getNumCharacters();
        }

        public Object next()
        {
            return new Integer( i++ );
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Yields every ID from 0 to numentries - 1 exactly once in random order by removing a random
     * element from a list of remaining IDs; calling next after the list is empty throws
     * IllegalArgumentException from Random.nextInt(0).
     */
    private class RandomIterator implements Iterator
    {
        private ArrayList values = null;
        private Random rand = new Random();

        public RandomIterator()
        {
            values = new ArrayList( getNumCharacters() );
            for (int i = 0; i < getNumCharacters(); i++)
            {
                values.add( new Integer( i ) );
            }
        }

        public boolean hasNext()
        {
            return values.size() > 0;
        }

        public Object next()
        {
            int i = rand.nextInt( values.size() );
            Integer value = (Integer) values.get( i );
            values.remove( i );
            return value;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

}

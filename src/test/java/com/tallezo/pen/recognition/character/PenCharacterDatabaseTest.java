/*
 * Checks how the character database is built from two resource bundles, one of characters and one
 * of aliases. It checks which entries are kept and how names and aliases resolve to character IDs,
 * with -1 meaning not found. Each test builds its own database, so nothing is shared between them.
 */
package com.tallezo.pen.recognition.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class PenCharacterDatabaseTest {

    /**
     * Base names of resource bundles on the test classpath, resolved by ResourceBundle rules.
     */
    private static final String CHARACTERS = "com.tallezo.pen.recognition.character.testcharacters";
    private static final String ALIASES = "com.tallezo.pen.recognition.character.testaliases";

    /**
     * An entry needs five fields, a known structural type and at least one known semantic type
     * (unknown semantic names are skipped); a missing bundle throws.
     */
    @Test
    void keepsOnlyWellFormedEntries() {
        // The alias bundle comes first, then the character table.
        PenCharacterDatabase db = new PenCharacterDatabase(ALIASES, CHARACTERS);
        int plus = db.getCharacterID("+");
        int times = db.getCharacterID("times");
        assertTrue(plus >= 0 && times >= 0);
        assertEquals(PenCharacterDatabase.TYPE_STRUCTURAL_OPERATOR, db.getCharacterStructuralType(plus));
        // The semantic type is a bit mask, one bit per semantic type number: "+" has both the
        // binary and the unary operator bits set.
        assertEquals((1 << PenCharacterDatabase.TYPE_OPERATOR_BINARY) | (1 << PenCharacterDatabase.TYPE_OPERATOR_UNARY),
            db.getCharacterSemanticType(plus));
        assertEquals(1 << PenCharacterDatabase.TYPE_OPERATOR_BINARY, db.getCharacterSemanticType(times));
        assertEquals("\\times", db.getCharacterLatexName(times));
        assertEquals("multiplication sign", db.getCharacterDescription(times));
        // These names resolve to -1, so the test reads them as entries that were dropped for being
        // malformed.
        assertEquals(-1, db.getCharacterID("s"));
        assertEquals(-1, db.getCharacterID("q"));
        assertEquals(-1, db.getCharacterID("w"));

        // With one argument only the character bundle is given; a bundle that does not exist
        // surfaces as the MissingResourceException of the bundle loader.
        assertThrows(MissingResourceException.class, () -> new PenCharacterDatabase("com.tallezo.pen.recognition.character.NoSuchBundle"));
    }

    /**
     * Names, XML names and aliases resolve to the same character; an alias never takes over a
     * name; an alias of a key the table lacks resolves to nothing; without an alias bundle only
     * the table's keys resolve.
     */
    @Test
    void resolvesNamesAndAliases() {
        PenCharacterDatabase db = new PenCharacterDatabase(ALIASES, CHARACTERS);
        int plus = db.getCharacterID("+");
        // "plus" and "add" both resolve to the ID of "+".
        assertEquals(plus, db.getCharacterID("plus"));
        assertEquals(plus, db.getCharacterID("add"));
        assertEquals(db.getCharacterID("*"), db.getCharacterID("cross"));
        // Neither name resolves: the test reads one as an alias whose key the table lacks, and the
        // other as a name found in neither bundle.
        assertEquals(-1, db.getCharacterID("phantom"));
        assertEquals(-1, db.getCharacterID("nothing"));

        PenCharacterDatabase keysOnly = new PenCharacterDatabase(CHARACTERS);
        // Without aliases, "plus" still resolves because it is a key of the table, and that
        // entry's name is "+".
        assertEquals("+", keysOnly.getCharacterName(keysOnly.getCharacterID("plus")));
        // "+" is found only through the alias bundle, so it fails here.
        assertEquals(-1, keysOnly.getCharacterID("+"));
    }
}

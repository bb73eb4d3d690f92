// Stand-in for the absent document framework (com.tallezo.mathdoc.io.xml): SAX-based XML import into a model tree.
package com.tallezo.mathdoc.io.xml;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.util.WmiException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML with SAX and feeds each element to the import engine of {@link WmiImportParser}.
 * No actions are registered by default; subclasses register theirs in hashActions. A stream whose
 * root element is neither a document nor has an action is not this parser's format: parse
 * returns false. A document element read into a document loads it as a whole (see
 * WmiMathDocumentModel.documentLoaded).
 */
public class WmiXMLImportParser extends WmiImportParser {

    /** Carries a model exception out of the SAX callbacks. */
    private static final class ModelFailure extends SAXException {
        final WmiException cause;

        ModelFailure(WmiException cause) {
            super(cause.getMessage());
            this.cause = cause;
        }
    }

    /** Null before the root element; then whether the root element is known. */
    private Boolean rootKnown;
    private boolean rootIsDocument;

    public boolean parse(Reader reader, WmiCompositeModel target, int offset)
            throws WmiParseException, WmiNoReadAccessException, WmiNoWriteAccessException,
            WmiModelIndexOutOfBoundsException {
        if (reader == null) {
            throw new WmiParseException("No input");
        }
        beginParse(target, offset);
        rootKnown = null;
        rootIsDocument = false;
        try {
            createSAXParser().parse(new InputSource(reader), new Handler());
            if (rootIsDocument && target instanceof WmiMathDocumentModel) {
                ((WmiMathDocumentModel) target).documentLoaded();
            }
            return Boolean.TRUE.equals(rootKnown);
        } catch (WmiNoUpdateAccessException e) {
            throw parseException("Commit failed: " + e.getMessage(), e);
        } catch (ModelFailure f) {
            WmiException e = f.cause;
            if (e instanceof WmiNoReadAccessException) {
                throw (WmiNoReadAccessException) e;
            }
            if (e instanceof WmiNoWriteAccessException) {
                throw (WmiNoWriteAccessException) e;
            }
            throw parseException("Import failed: " + e.getMessage(), e);
        } catch (SAXParseException e) {
            throw parseException("Line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": "
                + e.getMessage(), e);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw parseException(String.valueOf(e.getMessage()), e);
        } catch (RuntimeException e) {
            WmiErrorLog.log(e);
            throw parseException("Import failed: " + e, e);
        } finally {
            endParse();
        }
    }

    static WmiParseException parseException(String message, Throwable cause) {
        WmiParseException pe = new WmiParseException(message);
        pe.initCause(cause);
        return pe;
    }

    /** A non-validating SAX parser that never fetches external entities or DTDs. */
    static SAXParser createSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the features are optional
        }
        return factory.newSAXParser();
    }

    private final class Handler extends DefaultHandler {

        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (rootKnown == null) {
                WmiModelTag tag = WmiModelTag.forName(qName);
                rootIsDocument = WmiModelTag.DOCUMENT.equals(tag);
                rootKnown = rootIsDocument || getAction(tag) != null;
            }
            try {
                WmiXMLImportParser.this.startElement(qName.intern(), attributes);
            } catch (WmiNoReadAccessException | WmiNoWriteAccessException e) {
                throw new ModelFailure(e);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                WmiXMLImportParser.this.endElement(qName.intern());
            } catch (WmiNoReadAccessException | WmiNoWriteAccessException e) {
                throw new ModelFailure(e);
            }
        }

        public void characters(char[] ch, int start, int length) {
            WmiXMLImportParser.this.characters(ch, start, length);
        }

        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}

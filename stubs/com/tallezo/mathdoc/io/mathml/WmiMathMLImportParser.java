// Stand-in for the absent document framework (com.tallezo.mathdoc.io.mathml): imports MathML as math wrapper models.
package com.tallezo.mathdoc.io.mathml;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.io.xml.WmiXMLExportFormatter;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each {@code <math>} element of the input becomes one WmiMathWrapperModel, inserted into the
 * target at the offset (then after it), whose children are built by
 * {@link WmiMathWrapperModel#createMathChildren(String)} from the element's MathML. Entity
 * names left as text (such as "&amp;alpha;" written for an unknown entity) are turned into
 * their characters first.
 */
public class WmiMathMLImportParser extends WmiImportParser {

    private static final Pattern ENTITY = Pattern.compile("&([A-Za-z][A-Za-z0-9]*|#[0-9]+|#[xX][0-9a-fA-F]+);");

    public boolean parse(Reader reader, WmiCompositeModel target, int offset)
            throws WmiParseException, WmiNoReadAccessException, WmiNoWriteAccessException,
            WmiModelIndexOutOfBoundsException {
        if (reader == null) {
            throw new WmiParseException("No input");
        }
        beginParse(target, offset);
        try {
            MathCollector collector = new MathCollector();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.newSAXParser().parse(new InputSource(reader), collector);
            for (String math : collector.maths) {
                WmiMathWrapperModel wrapper = new WmiMathWrapperModel(getDocument());
                pushModel(wrapper);
                try {
                    wrapper.createMathChildren(math);
                } catch (IOException e) {
                    throw parseException("Bad math: " + e.getMessage(), e);
                } finally {
                    popModel();
                }
            }
            return !collector.maths.isEmpty();
        } catch (SAXParseException e) {
            throw parseException("Line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": "
                + e.getMessage(), e);
        } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
            throw parseException(String.valueOf(e.getMessage()), e);
        } catch (RuntimeException e) {
            WmiErrorLog.log(e);
            throw parseException("Import failed: " + e, e);
        } finally {
            endParse();
        }
    }

    private static WmiParseException parseException(String message, Throwable cause) {
        WmiParseException pe = new WmiParseException(message);
        pe.initCause(cause);
        return pe;
    }

    /** Replaces entity names in the text with their characters where known. */
    static String resolveEntityNames(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String c = WmiMathEntityNameMapper.getUnicodeCharacterAsString(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(c != null ? c : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Writes each math element (and what it contains) back out as text. */
    private static final class MathCollector extends DefaultHandler {
        final List<String> maths = new ArrayList<>();
        private StringBuilder current;
        private final StringBuilder text = new StringBuilder();
        private int depth;

        private void flushText() {
            if (current != null && text.length() > 0) {
                current.append(WmiXMLExportFormatter.escape(resolveEntityNames(text.toString()), false));
            }
            text.setLength(0);
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String name = qName.indexOf(':') >= 0 ? qName.substring(qName.indexOf(':') + 1) : qName;
            flushText();
            if (current == null) {
                if (!"math".equals(name)) {
                    return;
                }
                current = new StringBuilder();
                depth = 0;
            }
            depth++;
            current.append('<').append(name);
            for (int i = 0; i < attributes.getLength(); i++) {
                String a = attributes.getQName(i);
                if (a.equals("xmlns") || a.startsWith("xmlns:")) {
                    continue;
                }
                current.append(' ').append(a).append("=\"").append(WmiXMLExportFormatter.escape(attributes.getValue(i), false)).append('"');
            }
            current.append('>');
        }

        public void endElement(String uri, String localName, String qName) {
            if (current == null) {
                return;
            }
            String name = qName.indexOf(':') >= 0 ? qName.substring(qName.indexOf(':') + 1) : qName;
            flushText();
            current.append("</").append(name).append('>');
            if (--depth == 0) {
                maths.add(current.toString());
                current = null;
            }
        }

        public void characters(char[] ch, int start, int length) {
            if (current != null) {
                text.append(ch, start, length);
            }
        }

        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}

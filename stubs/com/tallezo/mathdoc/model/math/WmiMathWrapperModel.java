// Stand-in for the absent document framework (com.tallezo.mathdoc): a math expression (tag MATH) wrapping one formula model.
package com.tallezo.mathdoc.model.math;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCompositeModel;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.util.WmiMathEntityNameMapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;

/** Child 0 is the formula (a WmiMathContentModel, or any WmiMathModel inserted by insert2DMath). */
public class WmiMathWrapperModel extends WmiAbstractArrayCompositeModel implements WmiMathModel {

    private static final Pattern ENTITY = Pattern.compile("&([A-Za-z][A-Za-z0-9]*);");

    public WmiMathWrapperModel(WmiMathDocumentModel document) {
        super(document);
    }

    public WmiModelTag getTag() {
        return WmiModelTag.MATH;
    }

    /** The MathML of the formula; an empty math element when there is none. */
    public String getMathML() throws WmiNoReadAccessException {
        WmiModel c = getChild(0);
        return c instanceof WmiMathModel ? ((WmiMathModel) c).getMathML() : "<math></math>";
    }

    public String getMathText() throws WmiNoReadAccessException {
        WmiModel c = getChild(0);
        return c instanceof WmiMathModel ? ((WmiMathModel) c).getMathText() : "";
    }

    /** Replaces the formula by the one in the XML (MathML, e.g. from getMathML). */
    public void createMathChildren(String xml) throws WmiNoReadAccessException, IOException, WmiNoWriteAccessException {
        String source = xml != null ? xml.trim() : "";
        String text;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setExpandEntityReferences(false);
            Document dom = f.newDocumentBuilder().parse(new InputSource(new StringReader(resolveEntities(source))));
            text = toText(dom.getDocumentElement());
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException("Bad math XML: " + e.getMessage(), e);
        }
        setFormula(new WmiMathContentModel(getDocument(), source, text));
    }

    /** Replaces the formula by the expression of the Dag. */
    public void createMathChildren(Dag dag, WmiMathContext context) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        StringBuilder ml = new StringBuilder("<math>");
        dagToMathML(dag, ml);
        ml.append("</math>");
        setFormula(new WmiMathContentModel(getDocument(), ml.toString(), DagBuilder.lPrint(dag)));
    }

    private void setFormula(WmiModel formula) throws WmiNoWriteAccessException {
        try {
            replaceChildren(new WmiModel[] {formula}, 0, getChildCount());
        } catch (WmiNoReadAccessException | WmiModelIndexOutOfBoundsException e) {
            throw new WmiNoWriteAccessException(e.toString());
        }
    }

    /**
     * Puts a new wrapper holding the math (the formula of a wrapper is taken out of it) at
     * parent[offset], with the given attributes.
     */
    public static WmiMathWrapperModel insert2DMath(WmiModel parent, int offset, WmiMathDocumentModel doc,
            WmiMathModel math, WmiAttributeSet attrs)
            throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException, WmiNoReadAccessException {
        if (!(parent instanceof WmiCompositeModel)) {
            throw new WmiModelIndexOutOfBoundsException("cannot insert math into " + parent);
        }
        WmiMathWrapperModel wrapper = new WmiMathWrapperModel(doc);
        WmiModel formula = math;
        if (math instanceof WmiMathWrapperModel) {
            formula = ((WmiMathWrapperModel) math).getChild(0);
        }
        if (formula != null) {
            wrapper.appendChild(formula);
        }
        if (attrs != null) {
            wrapper.addAttributes(attrs);
        }
        ((WmiCompositeModel) parent).addChild(wrapper, offset);
        return wrapper;
    }

    private static String resolveEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String c = null;
            if (!name.equals("amp") && !name.equals("lt") && !name.equals("gt") && !name.equals("quot")
                    && !name.equals("apos")) {
                c = WmiMathEntityNameMapper.getUnicodeCharacterAsString(name);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(c != null ? "&#" + (int) c.charAt(0) + ";" : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** One line of text for a MathML element (tokens, rows, scripts, fractions, roots, fences). */
    private static String toText(Element e) {
        String name = e.getTagName();
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(colon + 1);
        }
        List<Element> kids = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                kids.add((Element) nl.item(i));
            }
        }
        switch (name) {
            case "mi":
            case "mn":
            case "mtext":
            case "ms":
                return e.getTextContent().trim();
            case "mo":
                String op = e.getTextContent().trim();
                return op.equals("=") || op.equals("+") || op.equals("-") || op.equals("<") || op.equals(">")
                        ? " " + op + " " : op;
            case "msup":
                return kids.size() == 2 ? group(kids.get(0)) + "^" + group(kids.get(1)) : join(kids);
            case "msub":
                return kids.size() == 2 ? group(kids.get(0)) + "_" + group(kids.get(1)) : join(kids);
            case "msubsup":
                return kids.size() == 3
                        ? group(kids.get(0)) + "_" + group(kids.get(1)) + "^" + group(kids.get(2)) : join(kids);
            case "mfrac":
                return kids.size() == 2 ? group(kids.get(0)) + "/" + group(kids.get(1)) : join(kids);
            case "msqrt":
                return "sqrt(" + join(kids) + ")";
            case "mroot":
                return kids.size() == 2 ? "root(" + toText(kids.get(0)) + ", " + toText(kids.get(1)) + ")" : join(kids);
            case "mfenced":
                String open = e.hasAttribute("open") ? e.getAttribute("open") : "(";
                String close = e.hasAttribute("close") ? e.getAttribute("close") : ")";
                StringBuilder sb = new StringBuilder(open);
                for (int i = 0; i < kids.size(); i++) {
                    sb.append(i > 0 ? ", " : "").append(toText(kids.get(i)));
                }
                return sb.append(close).toString();
            default:
                return kids.isEmpty() ? e.getTextContent().trim() : join(kids);
        }
    }

    private static String join(List<Element> kids) {
        StringBuilder sb = new StringBuilder();
        for (Element k : kids) {
            sb.append(toText(k));
        }
        return sb.toString().replaceAll("  +", " ").trim();
    }

    /** The text, in parentheses when it is more than one token. */
    private static String group(Element e) {
        String t = toText(e);
        return t.length() <= 1 || t.matches("[A-Za-z0-9.]+") ? t : "(" + t + ")";
    }

    private static void dagToMathML(Dag dag, StringBuilder sb) {
        if (dag == null) {
            return;
        }
        String data = dag.getData();
        switch (dag.getType()) {
            case Dag.INTEGER:
            case Dag.FLOAT:
                sb.append("<mn>").append(escape(data)).append("</mn>");
                return;
            case Dag.NAME:
                sb.append("<mi>").append(escape(data)).append("</mi>");
                return;
            case Dag.STRING:
                sb.append("<ms>").append(escape(data)).append("</ms>");
                return;
            case Dag.SUM:
                row(dag, "+", sb);
                return;
            case Dag.PROD:
                row(dag, "&#8290;", sb);
                return;
            case Dag.EQUATION:
                row(dag, "=", sb);
                return;
            case Dag.EXPSEQ:
                row(dag, ",", sb);
                return;
            case Dag.POWER:
                if (dag.getLength() == 2) {
                    sb.append("<msup>");
                    wrapped(dag.getChild(0), sb);
                    wrapped(dag.getChild(1), sb);
                    sb.append("</msup>");
                } else {
                    row(dag, "^", sb);
                }
                return;
            case Dag.LIST:
                sb.append("<mrow><mo>[</mo>");
                row(dag, ",", sb);
                sb.append("<mo>]</mo></mrow>");
                return;
            default:
                sb.append("<mrow>");
                if (data != null) {
                    sb.append("<mi>").append(escape(data)).append("</mi>");
                }
                if (dag.getLength() > 0) {
                    sb.append("<mo>(</mo>");
                    row(dag, ",", sb);
                    sb.append("<mo>)</mo>");
                }
                sb.append("</mrow>");
        }
    }

    private static void row(Dag dag, String op, StringBuilder sb) {
        sb.append("<mrow>");
        for (int i = 0; i < dag.getLength(); i++) {
            if (i > 0) {
                sb.append("<mo>").append(op).append("</mo>");
            }
            wrapped(dag.getChild(i), sb);
        }
        sb.append("</mrow>");
    }

    private static void wrapped(Dag child, StringBuilder sb) {
        boolean fence = child != null && child.getLength() > 1
                && (child.getType() == Dag.SUM || child.getType() == Dag.EQUATION);
        if (fence) {
            sb.append("<mrow><mo>(</mo>");
        }
        dagToMathML(child, sb);
        if (fence) {
            sb.append("<mo>)</mo></mrow>");
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

// Stand-in for the absent math kernel connection (com.tallezo.client.dag): plain stand-in, no kernel program runs; Dag normalizing and 1-D printing.
package com.tallezo.client.dag;

import java.util.ArrayList;
import java.util.List;

public class DagBuilder {

    /**
     * A normalized copy: null children are dropped, a sum or product nested in one of the
     * same type is flattened, and a one-element sum, product or expression sequence is replaced
     * by its element.
     */
    public static Dag normalize(Dag dag) {
        if (dag == null) {
            return null;
        }
        int type = dag.getType();
        List<Dag> kids = new ArrayList<>();
        for (int i = 0; i < dag.getLength(); i++) {
            Dag c = normalize(dag.getChild(i));
            if (c == null) {
                continue;
            }
            if ((type == Dag.SUM || type == Dag.PROD) && c.getType() == type) {
                for (int k = 0; k < c.getLength(); k++) {
                    kids.add(c.getChild(k));
                }
            } else {
                kids.add(c);
            }
        }
        if ((type == Dag.SUM || type == Dag.PROD || type == Dag.EXPSEQ) && kids.size() == 1) {
            return kids.get(0);
        }
        return Dag.createDag(type, kids.toArray(new Dag[0]), dag.getData(), dag.getFlag());
    }

    /** A one-line text form of the expression, e.g. "f(x+1, y^2)". */
    public static String lPrint(Dag dag) {
        StringBuilder sb = new StringBuilder();
        print(dag, sb);
        return sb.toString();
    }

    private static void print(Dag dag, StringBuilder sb) {
        if (dag == null) {
            sb.append("NULL");
            return;
        }
        switch (dag.getType()) {
            case Dag.INTEGER:
            case Dag.FLOAT:
            case Dag.NAME:
                sb.append(dag.getData());
                break;
            case Dag.STRING:
                sb.append('"').append(dag.getData()).append('"');
                break;
            case Dag.SUM:
                join(dag, "+", sb);
                break;
            case Dag.PROD:
                join(dag, "*", sb);
                break;
            case Dag.POWER:
                join(dag, "^", sb);
                break;
            case Dag.EQUATION:
                join(dag, " = ", sb);
                break;
            case Dag.EXPSEQ:
                join(dag, ", ", sb);
                break;
            case Dag.LIST:
                sb.append('[');
                join(dag, ", ", sb);
                sb.append(']');
                break;
            case Dag.FUNCTION:
                sb.append(dag.getData() != null ? dag.getData() : "");
                sb.append('(');
                join(dag, ", ", sb);
                sb.append(')');
                break;
            default:
                sb.append(dag.getData() != null ? dag.getData() : "DAG" + dag.getType());
                if (dag.getLength() > 0) {
                    sb.append('(');
                    join(dag, ", ", sb);
                    sb.append(')');
                }
        }
    }

    private static void join(Dag dag, String sep, StringBuilder sb) {
        for (int i = 0; i < dag.getLength(); i++) {
            if (i > 0) {
                sb.append(sep);
            }
            Dag c = dag.getChild(i);
            boolean paren = c != null && c.getLength() > 1
                && (c.getType() == Dag.SUM || c.getType() == Dag.EQUATION)
                && dag.getType() != Dag.EXPSEQ && dag.getType() != Dag.LIST && dag.getType() != Dag.FUNCTION;
            if (paren) {
                sb.append('(');
            }
            print(c, sb);
            if (paren) {
                sb.append(')');
            }
        }
    }
}

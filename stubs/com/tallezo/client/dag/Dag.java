// Stand-in for the absent math kernel connection (com.tallezo.client.dag): plain stand-in, no kernel program runs; an expression tree node.
package com.tallezo.client.dag;

/**
 * An expression node: a type, child nodes, a data string (a name or a number's text) and a flag.
 */
public class Dag {

    public static final int INTEGER = 2;
    public static final int FLOAT = 4;
    public static final int STRING = 7;
    public static final int NAME = 8;
    public static final int SUM = 14;
    public static final int PROD = 16;
    public static final int POWER = 18;
    public static final int FUNCTION = 20;
    public static final int LIST = 22;
    public static final int EQUATION = 24;
    public static final int EXPSEQ = 29;

    private final int type;
    private final Dag[] children;
    private final String data;
    private final boolean flag;

    protected Dag(int type, Dag[] children, String data, boolean flag) {
        this.type = type;
        this.children = children == null ? new Dag[0] : children.clone();
        this.data = data;
        this.flag = flag;
    }

    public static Dag createDag(int type, Dag[] children, String data, boolean flag) {
        return new Dag(type, children, data, flag);
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return children.length;
    }

    public Dag getChild(int i) {
        return children[i];
    }

    public String getData() {
        return data;
    }

    public boolean getFlag() {
        return flag;
    }
}

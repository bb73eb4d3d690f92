package com.tallezo.pen.recognition.parser.cup;

import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class PenCupGeneratedStructuralParser extends lr_parser {

    /** Constructs a parser with no scanner set. */
    public PenCupGeneratedStructuralParser() {
    }

    /** Constructs a parser reading tokens from the given scanner. */
    public PenCupGeneratedStructuralParser(Scanner scanner) {
        super(scanner);
    }



    /** Table of all productions */
    protected final static short _production_table[][] =
            unpackFromStrings(new String[]{
                    ""});

    public short[][] production_table() { return _production_table; }

    /** Parse-action table. */
    protected final static short[][] _action_table =
            unpackFromStrings(new String[]{
                    ""});

    public short[][] action_table() {
        return _action_table;
    }

    /** <code>reduce_goto</code> table. */
    protected final static short[][] _reduce_table =
            unpackFromStrings(new String[]{
                    ""});

    public short[][] reduce_table() {
        return _reduce_table;
    }

    protected CUP$PenCupGeneratedStructuralParser$actions action_obj;

    protected void init_actions() {
        action_obj = new CUP$PenCupGeneratedStructuralParser$actions(this);
    }

    public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top)
            throws java.lang.Exception {
        return action_obj.CUP$PenCupGeneratedStructuralParser$do_action(act_num, parser, stack, top);
    }

    public int start_state() {
        return 0;
    }

    public int start_production() {
        return 0;
    }

    public int EOF_sym() {
        return 0;
    }

    public int error_sym() {
        return 1;
    }


    public void syntax_error(Symbol s) {
        String message = "";

        message += PenCupSymbolFactory.symbolToString(s);

        if (s.value != null) {
            message += "";
            message += s.value;
            message += "";
        }

        System.out.println(message);
    }

}

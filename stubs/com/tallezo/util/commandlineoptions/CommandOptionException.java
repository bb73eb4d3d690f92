// Stand-in for the absent utility library (com.tallezo.util.commandlineoptions): a bad command-line option.
package com.tallezo.util.commandlineoptions;

public class CommandOptionException extends Exception {

    public CommandOptionException(String message) {
        super(message);
    }
}

// Stand-in for the absent utility library (com.tallezo.util.commandlineoptions): checks the command-line options.
package com.tallezo.util.commandlineoptions;

/**
 * Each argument is a plain argument or an option "-name", "--name" or "-name=value". An option
 * without a name ("-", "--", "-=value") is rejected. No kernel runs here, so nothing acts on them.
 */
public class CommandOptionParser {

    public void process(String[] args) throws CommandOptionException {
        if (args == null) {
            return;
        }
        for (String arg : args) {
            if (arg.startsWith("-")) {
                String body = arg.replaceFirst("^--?", "");
                int eq = body.indexOf('=');
                if ((eq >= 0 ? body.substring(0, eq) : body).isEmpty()) {
                    throw new CommandOptionException("Option without a name: " + arg);
                }
            }
        }
    }
}

// Stand-in for the absent utility library (com.tallezo.util.commandlineoptions): records command-line options.
package com.tallezo.util.commandlineoptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the arguments into options ("-name" or "-name=value") and plain arguments.
 * No option is required or rejected except an empty "-".
 */
public class CommandOptionParser {

    private final Map<String, String> options = new LinkedHashMap<>();
    private final List<String> arguments = new ArrayList<>();

    public void process(String[] args) throws CommandOptionException {
        if (args == null) {
            return;
        }
        for (String arg : args) {
            if (arg.startsWith("-")) {
                String body = arg.replaceFirst("^--?", "");
                if (body.isEmpty()) {
                    throw new CommandOptionException("Empty option: " + arg);
                }
                int eq = body.indexOf('=');
                if (eq >= 0) {
                    options.put(body.substring(0, eq), body.substring(eq + 1));
                } else {
                    options.put(body, "");
                }
            } else {
                arguments.add(arg);
            }
        }
    }

    public String getOption(String name) {
        return options.get(name);
    }

    public List<String> getArguments() {
        return arguments;
    }
}

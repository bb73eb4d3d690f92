// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; only the command-option parser of the server side is used.
package com.tallezo.client;

import com.tallezo.util.commandlineoptions.CommandOptionParser;

public class MapleServerSocket {

    private static final CommandOptionParser PARSER = new CommandOptionParser();

    public static CommandOptionParser getCommandOptionParser() {
        return PARSER;
    }
}

/*
 * Command-line entry that parses its arguments as dx dexer options and runs the dx conversion with
 * them.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.android.dx.command.dexer.Main;

import java.io.IOException;

class AndroidDexer {

    public static void main(String[] args) throws IOException {
        Main.Arguments arguments = new Main.Arguments();
        arguments.parse(args);
        Main.run(arguments);
    }

}

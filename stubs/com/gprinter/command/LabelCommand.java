// Stand-in for the Gprinter SDK com.gprinter.command.LabelCommand: builds TSC label command bytes.
package com.gprinter.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class LabelCommand {
    private final Vector<Byte> command = new Vector<>();

    public LabelCommand() {
    }

    /** Appends the text, encoded as GBK like the printer expects. */
    public void addUserCommand(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}

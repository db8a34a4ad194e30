// Stand-in for the printer SDK com.smart.command.CpclCommand: builds CPCL command bytes.
package com.smart.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CpclCommand {
    private final Vector<Byte> command = new Vector<>();

    public CpclCommand() {
    }

    /** Appends the text, encoded as GBK like the printer expects. */
    public void addStrToCommand(String text) {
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

// Stand-in for the printer SDK com.smart.io.PortManager: a printer port that keeps every byte written to it in
// PortManager.written so a test can read what was printed.
package com.smart.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public abstract class PortManager {
    /** Everything written to any port, one entry per write. */
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    protected volatile boolean connected = false;

    public abstract boolean openPort();

    public boolean closePort() {
        connected = false;
        return true;
    }

    public boolean isConnect() {
        return connected;
    }

    public void writeDataImmediately(Vector<Byte> data) throws IOException {
        if (!connected) {
            throw new IOException("port not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        written.add(bytes);
    }
}

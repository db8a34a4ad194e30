// Stand-in for the iData decoder manager com.idata.scanner.decoder.b (obfuscated names kept). There is no
// decoder hardware here: opening fails and no result message is ever sent.
package com.idata.scanner.decoder;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class b {
    public b(Context context, Handler handler) {
    }

    /** Close. */
    public void a() {
    }

    /** Open: false, no decoder attached. */
    public boolean b() {
        return false;
    }

    /** Start a decode: false, no decoder attached. */
    public boolean c() {
        return false;
    }

    /** Stop a decode. */
    public void d() {
    }

    /** Decoder properties. */
    public static class g {
        private static final Map<Integer, Integer> properties = new HashMap<>();

        public static synchronized int setProperty(int id, int value) {
            properties.put(id, value);
            return 0;
        }

        public static synchronized int getProperty(int id, int defaultValue) {
            Integer value = properties.get(id);
            return value != null ? value : defaultValue;
        }
    }
}

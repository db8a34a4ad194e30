// Stand-in for the e-lock service SDK com.e6gps.library.bloockbusiness.api.E6BloockInterface: no lock service
// here; start keeps the listener so a test can send it result codes with fire.
package com.e6gps.library.bloockbusiness.api;

import android.content.Context;

import com.e6gps.library.bloockbusiness.listener.E6BloockListener;

public class E6BloockInterface {
    private static volatile E6BloockListener listener;

    public static void start(Context context, String appId, String appKey, E6BloockListener bloockListener) {
        listener = bloockListener;
    }

    public static void stop() {
        listener = null;
    }

    /** Test hook: delivers a result (e.g. 302 with the lock's MAC, 305 locked, 306 unlocked) to the started listener. */
    public static void fire(int code, String msg) {
        E6BloockListener current = listener;
        if (current != null) {
            current.onBloockResult(code, msg);
        }
    }
}

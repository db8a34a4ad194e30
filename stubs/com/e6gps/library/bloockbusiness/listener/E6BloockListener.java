// Stand-in for the e-lock service SDK com.e6gps.library.bloockbusiness.listener.E6BloockListener: lock results.
package com.e6gps.library.bloockbusiness.listener;

public interface E6BloockListener {
    void onBloockResult(int code, String msg);
}

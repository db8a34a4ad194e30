// Stand-in for the Gprinter SDK com.gprinter.utils.CallbackListener: port connection events.
package com.gprinter.utils;

public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(Command command);

    void onFailure();

    void onDisconnect();
}

// Stand-in for the Chainway SDK com.rscja.deviceapi.interfaces.KeyEventCallback (reader trigger key).
package com.rscja.deviceapi.interfaces;

public interface KeyEventCallback {
    void onKeyDown(int keycode);

    void onKeyUp(int keycode);
}

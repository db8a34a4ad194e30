// Stand-in for the Chainway SDK com.rscja.deviceapi.interfaces.ConnectionStatusCallback.
package com.rscja.deviceapi.interfaces;

public interface ConnectionStatusCallback<T> {
    void getStatus(ConnectionStatus connectionStatus, T device);
}

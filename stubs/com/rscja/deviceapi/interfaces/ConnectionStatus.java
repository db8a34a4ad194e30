// Stand-in for the Chainway SDK com.rscja.deviceapi.interfaces.ConnectionStatus.
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED
}

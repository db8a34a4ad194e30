// Stand-in for the Chainway SDK com.rscja.deviceapi.DeviceConfiguration: no native libraries are loaded.
package com.rscja.deviceapi;

public class DeviceConfiguration {
    /** Read by the decoders' static blocks; false keeps them from calling System.loadLibrary. */
    public static boolean isLoadLibrary = false;
}

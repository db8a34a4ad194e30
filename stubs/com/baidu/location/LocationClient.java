// Stand-in for the Baidu location SDK com.baidu.location.LocationClient: no positioning here; a started client
// hands the fix a test set with LocationClient.setLocation to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> startedClients = new ArrayList<>();
    private static BDLocation currentLocation;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private volatile boolean started = false;

    public LocationClient(Context context) {
    }

    /**
     * Test hook: the device's position is now this fix; every started client delivers it to its
     * listeners.
     */
    public static void setLocation(BDLocation location) {
        List<LocationClient> clients;
        synchronized (LocationClient.class) {
            currentLocation = location;
            clients = new ArrayList<>(startedClients);
        }
        for (LocationClient client : clients) {
            client.deliver(location);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating; a fix already set is delivered at once. */
    public void start() {
        BDLocation location;
        synchronized (LocationClient.class) {
            if (started) {
                return;
            }
            started = true;
            startedClients.add(this);
            location = currentLocation;
        }
        if (location != null) {
            deliver(location);
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started = false;
            startedClients.remove(this);
        }
    }

    private void deliver(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDAbstractLocationListener> targets;
                synchronized (LocationClient.this) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}

/*
 * Base for the app's started services. It forwards event pushes to the inherited eventManager and
 * supplies empty progress and end callbacks that subclasses may override.
 */
package com.selderix.yundainside.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;

import com.zennemex.library.core.BaseSelderixService;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;

@SuppressLint("Registered")
public class BaseService extends BaseSelderixService implements EventManager.OnEventEndListener,
        EventManager.OnEventProgressListener {


    public Event pushEvent(int eventPointCode, Object... params) {
        return eventManager.pushEvent(eventPointCode, params);
    }

    /**
     * Pushes the event like pushEvent, then marks it successful at once, so the caller gets an
     * event that is already flagged as succeeded.
     */
    public Event pushEventWithoutRunner(int eventPointCode, Object... params) {
        Event event = eventManager.pushEvent(eventPointCode, params);
        event.setSuccess(true);
        return event;
    }

    @Override
    public void onEventProgress(Event event, int progress) {

    }

    @Override
    public void onEventRunEnd(Event event) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

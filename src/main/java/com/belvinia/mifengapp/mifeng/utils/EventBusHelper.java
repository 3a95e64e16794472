/*
 * Wraps greenrobot's default EventBus so that registering or unregistering the same subscriber
 * twice is harmless. Events can also be posted from any thread by handing the post to
 * ThreadHelper.runOnMainThread.
 */
package com.belvinia.mifengapp.mifeng.utils;

public class EventBusHelper {

    public static void register(Object subscriber) {
        // This check matters because EventBus.register throws when the subscriber is already
        // registered.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(subscriber)) {
            de.greenrobot.event.EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(subscriber)) {
            de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
        }
    }
 
    public static void postEventOnMainThread(final Object event) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        });
    }

}

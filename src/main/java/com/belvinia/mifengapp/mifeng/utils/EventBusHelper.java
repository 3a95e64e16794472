package com.belvinia.mifengapp.mifeng.utils;

public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!b.a.a.c_2.a().c(subscriber)) {
            b.a.a.c_2.a().a(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (b.a.a.c_2.a().c(subscriber)) {
            b.a.a.c_2.a().d(subscriber);
        }
    }
 
    public static void postEventOnMainThread(final Object event) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                b.a.a.c_2.a().e(event);
            }
        });
    }

}

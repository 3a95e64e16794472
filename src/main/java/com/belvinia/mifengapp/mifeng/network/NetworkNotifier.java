/*
 * Turns connectivity broadcasts into Observable notifications. On the first observer, addObserver
 * records the current connection state and registers the receiver. onReceive compares each
 * broadcast's state with the previous one. deleteObserver unregisters the receiver once the last
 * observer is gone.
 */
package com.belvinia.mifengapp.mifeng.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers, on the main thread, each time the device gets a network connection back.
 * It listens for connectivity changes while it has observers.
 */
public class NetworkNotifier extends Observable {

    private static NetworkNotifier instance;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change from disconnected to connected notifies. A broadcast while already
            // connected, or a loss of connection, updates connected without notifying.
            boolean wasConnected = connected;
            connected = isConnected(context);
            if (connected && !wasConnected) {
                // Observable only notifies after setChanged, so without this call no observer
                // would be told.
                setChanged();
                notifyObservers();
            }
        }
    };

    private boolean registered;
    private boolean connected;

    public static synchronized NetworkNotifier getInstance() {
        if (instance == null) {
            instance = new NetworkNotifier();
        }
        return instance;
    }

    private NetworkNotifier() {
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (!registered) {
            Context context = MainApplication.getInstance();
            // The state is read just before registering, so the first broadcast is compared with
            // the real state rather than the default false.
            connected = isConnected(context);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        // The registered check stops a delete of an unknown observer from unregistering a receiver
        // that was never registered.
        if (registered && countObservers() == 0) {
            MainApplication.getInstance().unregisterReceiver(receiver);
            registered = false;
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

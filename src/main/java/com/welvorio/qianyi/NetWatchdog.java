/*
 * Registers a connectivity broadcast receiver on the application context and compares each new
 * active network type with the last one seen. It calls the listener for Wi-Fi to mobile, for
 * mobile to Wi-Fi, or for connected to none. startWatch records the starting type before
 * registering, so the first broadcast is judged against the real state. stopWatch unregisters the
 * same receiver, so it belongs after a startWatch.
 */
package com.welvorio.qianyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes and tells the listener when the active network goes from Wi-Fi to
 * mobile, from mobile to Wi-Fi, or away.
 */
public class NetWatchdog {

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    private static final int NONE = -1;

    private final Context context;
    private NetChangeListener netChangeListener;
    private int lastType = NONE;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = activeType();
            if (netChangeListener != null) {
                if (lastType == ConnectivityManager.TYPE_WIFI && type == ConnectivityManager.TYPE_MOBILE) {
                    netChangeListener.onWifiTo4G();
                } else if (lastType == ConnectivityManager.TYPE_MOBILE && type == ConnectivityManager.TYPE_WIFI) {
                    netChangeListener.on4GToWifi();
                } else if (lastType != NONE && type == NONE) {
                    netChangeListener.onNetDisconnected();
                }
            }
            // lastType is updated even when no listener is set, so a listener added later compares
            // against the current state. Worked example: Wi-Fi, then none, then mobile gives
            // onNetDisconnected and then nothing, because a change from none to mobile matches no
            // branch.
            lastType = type;
        }
    };

    public NetWatchdog(Context context) {
        // The application context is kept, so the registered receiver holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    public void startWatch() {
        lastType = activeType();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }

    private int activeType() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that is present but not connected counts as NONE.
        return info != null && info.isConnected() ? info.getType() : NONE;
    }
}

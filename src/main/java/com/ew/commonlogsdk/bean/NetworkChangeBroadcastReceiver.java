/*
 * Re-checks connectivity on every broadcast it receives and reports the current state to one
 * listener. It never reads the intent's contents.
 */
package com.ew.commonlogsdk.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ew.commonlogsdk.util.NetworkUtils;

/**
 * 网络变化广播: 当前网络已连接时回调 onAvailable, 否则回调 onLost
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onLost();

        void onAvailable();
    }

    private final NetworkListener listener;

    public NetworkChangeBroadcastReceiver(NetworkListener listener) {
        // The listener must be non-null, since onReceive calls it without a check.
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The same state can be reported several times in a row if several broadcasts arrive.
            listener.onAvailable();
        } else {
            listener.onLost();
        }
    }
}

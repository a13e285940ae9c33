/*
 * Listens for connectivity broadcasts, checks the active network, and calls the one static
 * listener only when the network changes from unavailable to available. A static flag, shared by
 * every receiver instance, blocks repeat notices until a broadcast finds no usable network, which
 * re-arms the next notice.
 */
package com.welsavio.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welsavio.common.util.LogUtil;

/**
 * <p>
 * Details: 网络监听者
 */
public class NetReceiver extends BroadcastReceiver {
	
	private static NetListener netListener;
	private static boolean hasNotified = false;

	public static void setNetListener(NetListener listener) {
		netListener = listener;
	}
	

	public interface NetListener {
		void onNetAvailable();
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // A null active network counts as unavailable, the same as one that reports it is not
        // available.
        if (networkInfo != null && networkInfo.isAvailable()) {
        	if (!hasNotified) {
        		hasNotified = true;
        		LogUtil.i("网络状态可用通知...");
        		if (netListener != null) {
        			netListener.onNetAvailable();
        		}
        	}
        } else {
        	if (hasNotified) {
        		hasNotified = false;
        		LogUtil.i("网络状态不可用通知...");
        	}
        }
    }
}

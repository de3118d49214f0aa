/*
 * Reports whether the device has a connected network and keeps one instance registered for
 * connectivity broadcasts on the application context. That instance is built eagerly when the
 * class loads, so Tao800Application.getInstance must already return the app by then.
 * isNetworkAvailable is static and asks ConnectivityManager on every call, without using the
 * instance. The listener list is guarded by its own lock for adds and removes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent) {
		}
	};
	private static NetworkMonitor instance = new NetworkMonitor(Tao800Application.getInstance());
	final List<VarargHandler> listeners = new ArrayList<>();
	private Context context;

	private NetworkMonitor (Context ctx) {
		this.context = ctx;
		registerNetworkReceiver();
	}

	public static boolean isNetworkAvailable () {
		return queryNetworkAvailable();
	}

	public static NetworkMonitor getInstance () {
		return instance;
	}

	private static boolean queryNetworkAvailable () {
		boolean res = false;
		Context context = Tao800Application.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				// Both availability and connection must hold; with no active network the result
				// stays false.
				res = netInfo.isAvailable() && netInfo.isConnected();
			}
		}
		return res;
	}

	private void registerNetworkReceiver () {
		IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, f);
	}

	public void addListener (final VarargHandler listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener (final VarargHandler listener) {
		synchronized (listeners) {
			// Removes only the first equal entry; add accepts duplicates, so a listener added
			// twice needs two removals.
			listeners.remove(listener);
		}

	}
}

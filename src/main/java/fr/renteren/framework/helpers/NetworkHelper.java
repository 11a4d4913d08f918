/*
 * Reports network state: whether a connected active network exists, and whether mobile data is
 * switched on, read through a hidden ConnectivityManager method.
 */
package fr.renteren.framework.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import fr.renteren.Profiles;

import java.lang.reflect.Method;

public class NetworkHelper {
	private static final String TAG = NetworkHelper.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context_) {
		ConnectivityManager connectivity = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			try {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// A null manager, no active network, a network not yet connected, or any exception
				// all give false.
				if (info != null && info.isConnected()) {
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	
	
	
	public static boolean isMobileDataEnabled(Context context_) {
		boolean mobileDataEnabled = true; // Assume enabled
		ConnectivityManager cm = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			// getDeclaredMethod searches only the runtime class itself, not its superclasses; if
			// the method is not found or the call fails, the assumed true is returned.
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
			if (Profiles.ERROR)
				Log.e(TAG, "✘ Some problem accessible private API", e);
		}
		return mobileDataEnabled;
	}
}

package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK. There is no AppsFlyer service here, so each event is logged
 * under the tag "AppsFlyer" with its name and values.
 */
public class AppsFlyerLib {
	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		// Only logs; the SDK reports events.
		Log.d("AppsFlyer", eventName + " " + eventValues);
	}
}

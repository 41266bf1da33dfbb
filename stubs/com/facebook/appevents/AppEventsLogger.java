package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger. There is no Facebook service here, so each
 * event is logged under the tag "AppEventsLogger" with its name and values.
 */
public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * Both methods only log; the SDK sends events to Facebook.
	 */
	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.d("AppEventsLogger", "purchase " + purchaseAmount + " " + currency);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.d("AppEventsLogger", eventName + " " + parameters);
	}
}

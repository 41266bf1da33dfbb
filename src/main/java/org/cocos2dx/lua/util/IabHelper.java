/*
 * Binds the store's billing service on construction and wraps its calls. launchPurchaseFlow starts
 * the store's buy intent and remembers the request code and listener. handleActivityResult later
 * answers that listener once, with a Purchase on success. consumeAsync calls the service on a new
 * thread and answers on the main looper.
 */
package org.cocos2dx.lua.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Client of the store's in-app billing service (version 3). Until it is bound, purchases fail.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	/**
	 * Set by the connection callbacks. It is null before the asynchronous bind connects and after
	 * a disconnect, and then a purchase fails with 6.
	 */
	private IInAppBillingService mService;
	/**
	 * Hold the one purchase in flight; a later successful launch replaces both before the first is
	 * answered.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mContext.bindService(serviceIntent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		int response = BILLING_RESPONSE_RESULT_ERROR;
		try {
			Bundle buyIntentBundle = mService == null ? null : mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			// Without a service or bundle, response stays 6. Otherwise it is the bundle's code,
			// passed on as is when not 0.
			if (buyIntentBundle != null && (response = buyIntentBundle.getInt("RESPONSE_CODE")) == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Stored only once the intent has started, so a failed start leaves an earlier
				// pending purchase in place.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False means the result is not this helper's, so the caller can offer it elsewhere.
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback so each launch is answered once, even if the listener
		// launches another purchase.
		mPurchaseListener = null;

		// No data is an error; data without RESPONSE_CODE counts as 0.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK) {
			// A non-OK result code overrides any code in the data, and nothing is parsed.
			response = 1; // user canceled
		} else if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException e) {
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response, purchase == null ? "Purchase failed" : "Success"), purchase);
		return true;
	}

	/** Consumes off the main thread; the listener hears the result on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Tied to the main looper, so the listener runs on the main thread whatever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Consuming " + purchase.getSku());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}

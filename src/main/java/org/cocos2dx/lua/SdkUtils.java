/*
 * Bridges Lua to Facebook login and analytics, AppsFlyer event tracking and the in-app billing
 * helper held by the main activity. setActivity must run first. It stores the activity, routes
 * activity results to the Facebook callback manager and the billing helper, registers login
 * callbacks and creates the Facebook logger used by the report methods. Results go back to Lua
 * through named global functions run on the GL thread. Each function receives one string, either a
 * JSON object or a short message.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.util.IabHelper;
import org.cocos2dx.lua.util.IabResult;
import org.cocos2dx.lua.util.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    /**
     * Set by setActivity; every method and listener that reads it needs that call first.
     */
    private static AppActivity mainActivity = null;

	static CallbackManager callbackManager;
	static AppEventsLogger fbLogger;

    @SuppressLint("HandlerLeak")
	static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	
        }
    };

	/**
	 * Posts the Lua call to the GL thread instead of making it on the current thread. The
	 * parameters are final so the anonymous Runnable can capture them.
	 */
	private static void callLuaFunctionOnGlThread(final String functionName, final String argument) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, argument);
			}
		});
	}

	/**
	 * Runs when the purchase flow ends. A failure reports "cancel" to Lua; otherwise the purchase
	 * is consumed and mConsumeFinishedListener reports the outcome.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("google billing", "Purchase finished: " + result + ", purchase: " + purchase);
			// If the billing helper is gone, Lua gets no callback at all.
			if (mainActivity.mHelper == null) return;
			if (result.isFailure()) {
				Log.d("google billing", "Error purchasing: " + result);
				SdkUtils.callLuaFunctionOnGlThread("LuaJava_onRechargeFailue", "cancel");
				return;
			}
			mainActivity.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("google billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// After a successful consume, Lua receives JSON with the package name, SKU, purchase
			// token and type "google". A JSON error or a failed consume reports "cancel".
			if (result.isSuccess())
			{
				try {
					JSONObject jorder = new JSONObject();
					jorder.put("packageName", mainActivity.getPackageName());
					jorder.put("productId", purchase.getSku());
					jorder.put("token", purchase.getToken());
					jorder.put("type", "google");
					SdkUtils.callLuaFunctionOnGlThread("LuaJava_onRechargeSuccess", jorder.toString());
				} catch (JSONException e){
					SdkUtils.callLuaFunctionOnGlThread("LuaJava_onRechargeFailue", "cancel");
				}
			}
			else
			{
				Log.d("google billing", "Error while consuming: " + result);
				SdkUtils.callLuaFunctionOnGlThread("LuaJava_onRechargeFailue", "cancel");
			}
		}
	};


	public static void login() {
		LoginManager.getInstance().logInWithReadPermissions(mainActivity, 
			Arrays.asList("public_profile"));
    }

	public static void logout() {
		LoginManager.getInstance().logOut();
	}
	
	public static void setAccountID(String accountID)
	{
	}
	
	/**
	 * The type field of the ext JSON picks the path. Any type other than "paypal" starts the
	 * billing flow with ext's skuid, request code 10001 and ext itself as extra data. For
	 * "paypal", or if ext is malformed, nothing starts and Lua gets no callback.
	 */
	public static void recharge(int metaId, String productName, int price, int userId, String nickName, int level, String server, String ext) {
		
		try {
			JSONObject jext = new JSONObject(ext);
			String ctype = jext.getString("type");
			if (!ctype.equals("paypal")) {		
				mainActivity.mHelper.launchPurchaseFlow(mainActivity, jext.getString("skuid"), 
						10001, mPurchaseFinishedListener, ext);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
	}	
	

	public static String getSDKPlatForm() {
		return "US2";
	}
	
	/**
	 * Scans the APK's entries for an empty entry whose name starts with META-INF/u8channel_ and
	 * returns the rest of that name; for example, META-INF/u8channel_abc gives "abc". The first
	 * match wins. "all" is returned when nothing matches or the archive can't be read, and the
	 * finally block closes the archive on every path.
	 */
	public static String getLogicChannel()
	{
		String result = "all";
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(mainActivity.getPackageResourcePath());
			for (Enumeration<? extends ZipEntry> entries = zfile.entries(); entries.hasMoreElements();)
			{ 
				ZipEntry entry = entries.nextElement();
				if (entry.getSize() == 0)
				{
					String resourcePath = entry.getName();
					String pre = "META-INF/u8channel_";
					if (resourcePath.startsWith(pre))
					{
						result = resourcePath.substring(pre.length());
						break;
					}
				} 
			}

		} catch (IOException e) {  
			e.printStackTrace(); 
		} finally {
			if (zfile != null) {
				try {
					zfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static void setActivity(AppActivity appActivity)
	{		
		mainActivity = appActivity;
		// Every activity result goes to the Facebook callback manager and, when it exists, to the
		// billing helper.
		Cocos2dxHelper.addOnActivityResultListener(new PreferenceManager.OnActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
				if (mainActivity.mHelper!=null)
				{
					mainActivity.mHelper.handleActivityResult(requestCode, resultCode, data);
				}
				return false;
			}
		});

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,  new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Lua receives the Facebook user id as sid and the access token as expansion. A
				// JSON error is only logged, so a partial object may be sent.
				JSONObject jresult = new JSONObject();
				try {
					jresult.put("sid", loginResult.getAccessToken().getUserId());
					jresult.put("expansion", loginResult.getAccessToken().getToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				SdkUtils.callLuaFunctionOnGlThread("LuaJava_onLoginSuccess", jresult.toString());
			}

			@Override
			public void onCancel() {
				SdkUtils.callLuaFunctionOnGlThread("LuaJava_onLoginFailue", "cancel");
			}

			@Override
			public void onError(FacebookException error) {
				SdkUtils.callLuaFunctionOnGlThread("LuaJava_onLoginFailue", error.getMessage());
			}
		});

		fbLogger = AppEventsLogger.newLogger(mainActivity.getApplicationContext());
	}
	
	public static void reportRechargeSuccess(int metaId, int price)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The price counts hundredths of a US dollar, so 499 becomes 4.99 for both the AppsFlyer
		// revenue and the Facebook purchase.
		eventValue.put("af_revenue", price/100.0);
		eventValue.put("af_content_type", "category_a");
		eventValue.put("af_content_id", Integer.toString(metaId));
		eventValue.put("af_currency", "USD");
		AppsFlyerLib.trackEvent(mainActivity.getApplicationContext(), "af_purchase", eventValue);

		fbLogger.logPurchase(BigDecimal.valueOf(price/100.0), Currency.getInstance("USD"));
	}
	
	

	/**
	 * Reports a completed registration with the given method to AppsFlyer and as a Facebook app
	 * event; fbLogger must already exist from setActivity.
	 */
	public static void reportRegisterSuccess(String type) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_registration_method", type);
		AppsFlyerLib.trackEvent(mainActivity.getApplicationContext(), "af_complete_registration", eventValue);

		Bundle bundle = new Bundle();
		bundle.putString("fb_registration_method", type);
		fbLogger.logEvent("fb_mobile_complete_registration", bundle);
	}
}

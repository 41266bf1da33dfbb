/*
 * Robolectric tests that start AppActivity as the launcher does and read outcomes from ShadowLog,
 * where the Lua bridge and the AppsFlyer and Facebook event loggers write. Activity results are
 * fed back through the shadow activity to the registered result listeners. Only the billing test
 * binds a store service; elsewhere nothing is bound.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;

import java.io.*;
import java.nio.file.*;
import java.nio.file.Path;
import java.util.*;

import org.cocos2dx.lib.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Each job runs from AppActivity as the app starts it; what Lua hears is read from the log. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private static final String GEM = "{\"type\":\"google\",\"skuid\":\"gem_100\"}";
	private static final String CANCEL = "[LuaJava_onRechargeFailue(cancel)]";
	/**
	 * JUnit makes a new instance per test, so this is 0 again in each; the paying-store test sets
	 * 8.
	 */
	private int consumeResponse = 0;

	/**
	 * Idling the main looper runs callbacks posted during creation, such as the billing service
	 * connection, so mService is set before a test buys.
	 */
	private static AppActivity start() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void startsAsTheLauncherActivity() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.lua");
		assertEquals(Robolectric.buildActivity(AppActivity.class, launch).setup().get(), Cocos2dxActivity.getContext());
	}

	@Test
	public void frameRatesReachTheRenderer() {
		// Static calls that need no activity; each overwrites the renderer's one shared interval.
		LuajavaBridge.setRanderPvpFps();
		assertEquals(1.0 / 38.0, Cocos2dxRenderer.sAnimationInterval, 1e-12);
		LuajavaBridge.setRanderFps60();
		assertEquals(1.0 / 60.0, Cocos2dxRenderer.sAnimationInterval, 1e-12);
	}

	@Test
	public void isWifiOnlyOnWifi() {
		ConnectivityManager cm = start().getSystemService(ConnectivityManager.class);
		// Only Wi-Fi gives "true"; mobile or no active network gives "false".
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(String.valueOf(type == ConnectivityManager.TYPE_WIFI), LuajavaBridge.isWifi());
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("false", LuajavaBridge.isWifi());
	}

	@Test
	public void pickImageGivesLuaAScaledJpeg() throws Exception {
		AppActivity activity = start();
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PickImageHelper.pickImage();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The picker uses request code 21256; the second pick answers that code directly.
		assertEquals(21256, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

		String call = log("Lua").get(0);
		File jpeg = new File(call.substring("onPickImage(".length(), call.length() - 1));
		assertEquals(activity.getCacheDir(), jpeg.getParentFile());
		Bitmap scaled = BitmapFactory.decodeFile(jpeg.getPath());
		// The 4000x3000 PNG comes back as a 1280x960 JPEG: both sides times 0.32, keeping 4:3.
		assertEquals("1280x960", scaled.getWidth() + "x" + scaled.getHeight());
		// With the row's DATA column cleared, the same pick reaches Lua with no path.
		image.putNull(MediaStore.Images.Media.DATA);
		activity.getContentResolver().update(uri, image, null, null);
		PickImageHelper.pickImage();
		shadowOf(activity).callOnActivityResult(21256, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("onPickImage()", log("Lua").get(1));
	}

	@Test
	public void pickImageWithoutDataOrForAnotherRequest() {
		AppActivity activity = start();
		PickImageHelper.pickImage();
		// Request code 21255 is not the picker's, so nothing reaches Lua; a canceled pick still
		// calls back, empty.
		shadowOf(activity).callOnActivityResult(21255, Activity.RESULT_OK, null);
		assertTrue(log("Lua").isEmpty());
		shadowOf(activity).callOnActivityResult(21256, Activity.RESULT_CANCELED, null);
		assertEquals("[onPickImage()]", log("Lua").toString());
	}

	@Test
	public void platformAndChannelFromTheApk() throws Exception {
		Path apk = Paths.get(start().getPackageResourcePath());
		// The platform is fixed; the channel is "all" while the APK has no META-INF/u8channel_
		// entry.
		assertEquals("US2", SdkUtils.getSDKPlatForm());
		assertEquals("all", SdkUtils.getLogicChannel());
		// Closing the zip file system writes the empty entry into the APK before it is read; its
		// name suffix "abc" becomes the channel.
		try (FileSystem zip = FileSystems.newFileSystem(apk)) {
			Files.write(Files.createDirectories(zip.getPath("META-INF")).resolve("u8channel_abc"), new byte[0]);
		}
		try {
			assertEquals("abc", SdkUtils.getLogicChannel());
		} finally {
			// Removed even on failure, so the APK keeps its default channel.
			try (FileSystem zip = FileSystems.newFileSystem(apk)) {
				Files.delete(zip.getPath("META-INF/u8channel_abc"));
			}
		}
	}

	/**
	 * Starts an activity, begins login and answers the started sign-in screen with the given
	 * result.
	 */
	private static List<String> signIn(int resultCode, Intent data) {
		ShadowActivity activity = shadowOf(start());
		SdkUtils.login();
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
		return log("Lua");
	}

	@Test
	public void loginAndLogout() {
		Intent data = new Intent().putExtra("user_id", "42").putExtra("token", "tok");
		// user_id and token reach Lua as sid and expansion, and the token stays current until
		// logout.
		assertTrue(signIn(Activity.RESULT_OK, data).contains("LuaJava_onLoginSuccess({\"sid\":\"42\",\"expansion\":\"tok\"})"));
		assertEquals("tok", AccessToken.getCurrentAccessToken().getToken());
		SdkUtils.logout();
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void loginCancelledOrFailed() {
		// The log is not cleared between the two sign-ins, hence contains; an error extra's text
		// is passed through.
		assertTrue(signIn(Activity.RESULT_CANCELED, null).contains("LuaJava_onLoginFailue(cancel)"));
		Intent data = new Intent().putExtra("error", "no network");
		assertTrue(signIn(Activity.RESULT_OK, data).contains("LuaJava_onLoginFailue(no network)"));
	}

	@Test
	public void rechargeAndRegisterAreReported() {
		start();
		// 499 reaches both trackers as 4.99 USD, so amounts go in as cents.
		SdkUtils.reportRechargeSuccess(7, 499);
		SdkUtils.reportRegisterSuccess("facebook");
		assertEquals("[af_purchase {af_currency=USD, af_revenue=4.99, af_content_id=7, af_content_type=category_a}, "
				+ "af_complete_registration {af_registration_method=facebook}]", log("AppsFlyer").toString());
		assertEquals("[purchase 4.99 USD, fb_mobile_complete_registration Bundle[{fb_registration_method=facebook}]]",
				log("AppEventsLogger").toString());
	}

	private static String buyGem(AppActivity activity, int resultCode) throws InterruptedException {
		ShadowLog.clear();
		SdkUtils.recharge(1, "gems", 499, 2, "nick", 3, "s1", GEM);
		// Request code 10001 carries the buy intent; the JSON answers it for gem_100 with token
		// tok-1.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		shadowOf(activity).callOnActivityResult(10001, resultCode, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"purchaseToken\":\"tok-1\"}"));
		// The consume answers from another thread via the main looper, so this waits up to 500
		// rounds of 10 ms, about 5 s, idling each time.
		for (int i = 0; i < 500 && log("Lua").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return log("Lua").toString();
	}

	@Test
	public void rechargeThroughAPayingStore() throws Exception {
		// A store that pays for every sku; only tests bind one.
		IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
			// No RESPONSE_CODE is set, so IabHelper's getInt reads 0 and starts BUY_INTENT.
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return bundle;
			}

			public int consumePurchase(int apiVersion, String packageName, String token) {
				return consumeResponse;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
		AppActivity activity = start();

		assertEquals("[LuaJava_onRechargeSuccess({\"packageName\":\"org.cocos2dx.lua\",\"productId\":\"gem_100\","
				+ "\"token\":\"tok-1\",\"type\":\"google\"})]", buyGem(activity, Activity.RESULT_OK));
		assertEquals(CANCEL, buyGem(activity, Activity.RESULT_CANCELED));
		// With a consume answer of 8, a purchase the store accepted also reaches Lua as a cancel.
		consumeResponse = 8;
		assertEquals(CANCEL, buyGem(activity, Activity.RESULT_OK));
	}

	@Test
	public void rechargeWithoutAStoreOrAGoogleType() {
		start();
		// A non-google type and non-JSON text both end with no Lua callback.
		for (String ext : new String[] {"{\"type\":\"paypal\"}", "not json"})
			SdkUtils.recharge(1, "gems", 499, 2, "nick", 3, "s1", ext);
		assertTrue(log("Lua").isEmpty());
		// Nothing is bound here, so IabHelper gets no service, the buy fails with response 6 and
		// Lua hears cancel.
		SdkUtils.recharge(1, "gems", 499, 2, "nick", 3, "s1", GEM);
		assertEquals(CANCEL, log("Lua").toString());
	}
}

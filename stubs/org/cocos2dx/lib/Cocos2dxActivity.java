package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: getContext gives the running activity,
 * and activity results go to Cocos2dxHelper's listeners.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In order, until one listener says the result was its own.
		for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.sOnActivityResultListeners) {
			// Stops at the first listener that claims the result; cocos2d-x calls every listener.
			if (listener.onActivityResult(requestCode, resultCode, data))
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

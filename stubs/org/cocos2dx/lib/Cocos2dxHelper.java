package org.cocos2dx.lib;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: keeps the activity-result listeners and,
 * with no GL thread here, runs GL-thread work at once.
 */
public class Cocos2dxHelper {
	static final List<PreferenceManager.OnActivityResultListener> sOnActivityResultListeners = new ArrayList<>();

	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		sOnActivityResultListeners.add(listener);
	}

	public static void runOnGLThread(Runnable r) {
		// Runs inline; cocos2d-x queues it for the GL thread.
		r.run();
	}
}

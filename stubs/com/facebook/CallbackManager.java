package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's CallbackManager: reads the sign-in screen's result. RESULT_OK
 * with extras "user_id" and "token" is a success, an extra "error" a failure, else a cancel.
 */
public class CallbackManager {
	private int requestCode;
	private FacebookCallback<LoginResult> callback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
		this.requestCode = requestCode;
		this.callback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback == null || requestCode != this.requestCode)
			return false;
		// Reads plain extras; the SDK decodes its own login activity's result instead.
		if (data != null && data.hasExtra("error")) {
			callback.onError(new FacebookException(data.getStringExtra("error")));
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			AccessToken accessToken = new AccessToken(data.getStringExtra("user_id"), data.getStringExtra("token"));
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		} else {
			callback.onCancel();
		}
		return true;
	}
}

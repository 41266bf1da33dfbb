package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the user and token of a sign-in. */
public class AccessToken {
	private static AccessToken sCurrent = null;
	private final String userId;
	private final String token;

	public AccessToken(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		// Only sets a field; the SDK also caches it.
		sCurrent = accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}

package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's Tencent sign-in entry. There is no QQ client or server: nobody
 * can sign in, so login answers onCancel, unless a test's own call to setSignedInUser has made a QQ
 * user available; then login signs that user in (getOpenId gives the user's open id) and hands the
 * user's info (nickname, gender, figureurl_qq_1) to onComplete. The session is shared by all
 * instances, as the SDK keeps it per app; logout ends it.
 */
public class Tencent {

	private static String availableOpenId;
	private static JSONObject availableUserInfo;
	private static String sessionOpenId;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** For tests only: the QQ user that login will sign in (a null openId means nobody). */
	public static void setSignedInUser(String openId, JSONObject userInfo) {
		availableOpenId = openId;
		availableUserInfo = userInfo;
	}

	/**
	 * Answers at once, inside this call, and hands onComplete the user's info; the SDK answers
	 * only after QQ returns, with the login's openid and access token.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (availableOpenId == null) {
			listener.onCancel();
			return;
		}
		sessionOpenId = availableOpenId;
		listener.onComplete(availableUserInfo);
	}

	/** The open id of the signed-in user, or null. */
	public String getOpenId() {
		return sessionOpenId;
	}

	public void logout(Context context) {
		sessionOpenId = null;
	}
}

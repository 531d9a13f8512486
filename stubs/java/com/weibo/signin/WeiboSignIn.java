package com.weibo.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Weibo sign-in SDK that the login screen hands a Weibo login to. There is no
 * Weibo client or server: nobody can sign in, so authorize answers onCancel, unless a test's own
 * call to setSignedInUser has made a Weibo user available; then it hands that user's fields (uid,
 * screen_name, profile_image_url) to onComplete.
 */
public class WeiboSignIn {

	public interface Listener {
		void onComplete(Bundle user);

		void onCancel();
	}

	private static Bundle availableUser;

	/** For tests only: the Weibo user that authorize signs in (null means nobody). */
	public static void setSignedInUser(Bundle user) {
		availableUser = user;
	}

	public static void authorize(Activity activity, Listener listener) {
		if (availableUser == null) {
			listener.onCancel();
		} else {
			listener.onComplete(new Bundle(availableUser));
		}
	}
}

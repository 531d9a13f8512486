package com.ronglian.ezfmp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the Ronglian payment plug-in's EzfMpAssist. There is no payment plug-in: startPay
 * dismisses the caller's dialog and answers unpaid ("cancel"), unless a test's own call to
 * setNextResult has chosen the answer for the next payment. The answer reaches the activity the way
 * the plug-in's does: in its onActivityResult (request code REQUEST_CODE, RESULT_OK) as the intent
 * extra "pay_result" ("success", "fail" or "cancel"), posted on the main thread.
 */
public class EzfMpAssist {

	public static final int REQUEST_CODE = 10;

	private static String nextResult = "cancel";

	/** For tests only: the answer of the next startPay ("success", "fail" or "cancel"). */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	public static void startPay(final Activity activity, String tn, String mode, Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		final Intent data = new Intent();
		data.putExtra("pay_result", nextResult);
		nextResult = "cancel";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}

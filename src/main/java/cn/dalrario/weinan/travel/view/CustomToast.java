/*
 * Thin wrappers over Toast.makeText with LENGTH_SHORT, one for a string resource id and one for
 * plain text.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class CustomToast {

	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Three unrelated helpers: string get, set and remove on the default SharedPreferences, dialing an
 * item's phone from the cached detail JSON, and checking the order form. Preference writes use
 * commit, which blocks until the write is done. callMe needs CacheUtil.detailsCache to hold the
 * reply for that aid. match shows its own toast and returns a code rather than throwing.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preferences of the app (one file, the default preferences), the phone button of the detail
 * pages and the check of the order form.
 */
public class ShardUtils {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removePreference(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * Dials the phone number (imgtel) of the item aid, taken from the detail reply that DetailsBiz
	 * cached under that aid. Nothing happens while that reply is missing or has no number.
	 */
	public static void callMe(Context context, String aid) {
		String tel = null;
		try {
			String res = CacheUtil.detailsCache.get(aid);
			if (res != null) {
				// Expects {"body":[{"id":..., "imgtel":...}, ...]}. A missing body or bad JSON is
				// caught below and leaves tel null.
				JSONArray body = new JSONObject(res).getJSONArray("body");
				for (int i = 0; i < body.length(); i++) {
					JSONObject item = body.getJSONObject(i);
					// The loop does not stop at a match, so if several entries share the id, the
					// last one's number wins.
					if (aid.equals(item.optString("id"))) {
						tel = item.optString("imgtel");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// optString returns "" for a missing imgtel, so this blank check covers that case too.
		if (tel == null || tel.trim().equals("")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Checks the order form: the phone must be 11 digits starting with 1 and, in mode 2, the ID
	 * card 15 digits or 17 digits followed by a digit or X. Returns 1 (after a toast) when a field
	 * is invalid, else 0.
	 */
	public static int match(Context context, String phone, String idcard, int mode) {
		// Example: "12345678901" (a 1 and then 10 digits) passes; "1234567890", with 10 digits, or
		// any text with a leading "+" fails.
		if (phone == null || !phone.matches("1\\d{10}")) {
			Toast.makeText(context, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			return 1;
		}
		if (mode == 2 && (idcard == null || !idcard.matches("\\d{15}|\\d{17}[\\dXx]"))) {
			Toast.makeText(context, "身份证号码输入有误", Toast.LENGTH_SHORT).show();
			return 1;
		}
		return 0;
	}
}

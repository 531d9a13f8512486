/*
 * Static helpers for the travel screens. They format the current time, make a six-digit code saved
 * with its timeout in preferences, take a file name from a path, widen HTML images, shorten text,
 * and start screens. intentVoiceTour and create share the static intent field. create also keeps
 * its dialog in the static build field so both button callbacks can close it.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dalrario.weinan.travel.AudioGuide;
import cn.dalrario.weinan.travel.EditCommentActivity;
import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.MyDialog;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {

	public static String getCurrentTime(String formatStr) {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr,
				Locale.getDefault());
		String time = sdf.format(now);
		return time;
	}

	public static String getCurrentTime() {

		// The default pattern has two spaces between the date and the time.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/** 生成6位随机码，并与超时信息一起保存 */
	public static String getRandom(Context context, String timeout) {

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// nextInt(9) gives one digit from 0 to 8, so the code is six characters taken only
			// from those digits.
			int random = new SecureRandom().nextInt(9);
			builder.append(String.valueOf(random));
		}

		// The value is stored as code, a slash, then the timeout under the "cha" key. The caller
		// gets the code alone.
		ShardUtils.setPrefString(context, "cha",
				builder.toString() + "/" + timeout);

		return builder.toString();
	}

	public static void intentVoiceTour(Context context) {

		// Each value comes from its own CacheUtil cache under a fixed key. It is null if nothing
		// was put there, and it is passed on to AudioGuide unchanged.
		String item_above = CacheUtil.aboveCache.get("item_above");
		String item_title = CacheUtil.titleCache.get("item_title");
		String mp3_url = CacheUtil.mp3Cache.get("mp3_url");
		String litpic = CacheUtil.litpicCache.get("litpic");
		intent = new Intent(context, AudioGuide.class);
		intent.putExtra("item_data", mp3_url);
		intent.putExtra("item_title", item_title);
		intent.putExtra("item_above", item_above);
		intent.putExtra("litpic", litpic);
		context.startActivity(intent);
	}

	public static String getFileName(String filePath) {

		// Backslashes become slashes first, so "a\b.mp3" and "a/b.mp3" both give "b.mp3". A path
		// with no separator splits into one piece and gives "".
		String[] temp = filePath.replaceAll("\\\\", "/").split("/");
		String fileName = "";
		if (temp.length > 1) {
			fileName = temp[temp.length - 1];
		}

		return fileName;
	}

	public static String replaceHtmlWidth(String disDes) {
		// Jsoup.parse wraps a fragment in html, head and body elements. The returned string is
		// that whole document, not the bare fragment.
		Document doc_Dis = Jsoup.parse(disDes);
		Elements ele_Img = doc_Dis.getElementsByTag("img");
		if (ele_Img.size() != 0) {
			for (Element e_Img : ele_Img) {
				e_Img.attr("width", "100%");
				e_Img.attr("height", "auto");
			}
		}
		return doc_Dis.toString();
	}

	public static String subString(String content, int num) {

		// Text is cut only if it has at least 16 characters and at least num characters. For
		// example, 30 characters with num 20 keep the first 19 and add "...". With num 0,
		// substring would throw.
		if (content.length() >= 16 && content.length() >= num) {
			content = content.substring(0, num - 1) + "...";
		}
		return content;
	}

	public static void create(final Context context, final String aid,
			final String num, final String flag) {

		String ping = context.getResources().getString(R.string.ping);
		String login = context.getResources().getString(R.string.deng);
		String fen = context.getResources().getString(R.string.fen);
		// The dialog cannot be dismissed with back (setCancelable false), so the user must press
		// one of its two buttons.
		Utils.build = new MyDialog(context, R.style.Dialog, ping, login, fen);
		Utils.build.setOnDialogClickListener(new MyDialog.onDialogClickListener() {

			private Bundle bundle;

			@Override
			public void doOk() {

				Utils.intent = new Intent(context, EditCommentActivity.class);
				bundle = new Bundle();
				bundle.putString("aid", aid);
				bundle.putString("typeid", num);
				Utils.intent.putExtras(bundle);
				context.startActivity(Utils.intent);
				Utils.build.cancel();
			}

			@Override
			public void doCancel() {

				// Sends the user to MainActivity with "loginFragment_key" 3. Before that it caches
				// aid under "aid_title" and saves flag and num in preferences under "flag" and
				// "goto".
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("loginFragment_key", 3);
				intent.putExtra("tia", flag);
				CacheUtil.bookCache.put("aid_title", aid);
				ShardUtils.setPrefString(context, "flag", flag);
				ShardUtils.setPrefString(context, "goto", num);
				context.startActivity(intent);
				build.cancel();
			}
		});
		build.setCancelable(false);
		build.show();
	}

	private static Intent intent;
	private static MyDialog build;

}

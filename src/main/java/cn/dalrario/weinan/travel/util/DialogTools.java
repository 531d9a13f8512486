/*
 * Builds the app's AlertDialogs. The two instance methods show their dialog at once and act on OK:
 * one stores a return target and starts MainActivity with loginFragment_key 3, the other starts
 * DownloadService with a download URL built by Const. The two static helpers only build or show a
 * dialog. The cancel buttons have a null listener, so they only close the dialog.
 */
package cn.dalrario.weinan.travel.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.service.DownloadService;

/**
 * The app's small dialogs: the login prompt, the update offer, a dialog around a given view and
 * a plain alert.
 */
public class DialogTools {

	/** 新版本安装包在服务器上的路径 */
	private static final String APK_PATH = "/uploads/soft/weinan.apk";

	/**
	 * Asks the user to log in. OK keeps flag in the "goto" preference (the page to return to
	 * after login) and opens the login tab of MainActivity.
	 */
	public void createLoginDialog(final Context context, final String flag) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is written before startActivity, and commit writes at once, so the
						// value is already stored when MainActivity starts.
						ShardUtils.setPrefString(context, "goto", flag);
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("loginFragment_key", 3);
						context.startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Offers the new version. OK has DownloadService download the APK and open it.
	 */
	public void createUpdateDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example:
						// <server>/app/index.php?m=Publics&c=download&file_url=/uploads/soft/weinan.apk.
						// APK_PATH goes into the query as it is, with no encoding.
						String downPath = Const.getPath(context, "Publics", "download")
								+ "&file_url=" + APK_PATH;
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("title", context.getString(R.string.app_name));
						// The file name is what Utils.getFileName gives for the whole download
						// URL, not for APK_PATH alone.
						intent.putExtra("fileName", Utils.getFileName(downPath));
						intent.putExtra("downPath", downPath);
						context.startService(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * A dialog with the icon, the title and the view; the caller shows and dismisses it.
	 */
	public static Dialog createSelfDialog(Context context, int icon, String title, View view) {
		return new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setView(view)
				.create();
	}

	/**
	 * Shows msg with an OK button.
	 */
	public static void createAlertDialog(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}
}

/*
 * Started service that reads a title, a file name and a download address from the start intent's
 * extras. It builds a notification whose custom layout shows the title, then hands the address,
 * the name, the notification manager and the notification to the shared ApkLoader, which downloads
 * the file and keeps updating that same notification.
 */
package cn.dalrario.weinan.travel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.util.ApkLoader;

public class DownloadService extends Service
{
	private String downPath;
	private String title;
	private String fileName;

	private NotificationManager mNotificationManager = null;
	private Notification mNotification;

	int i = 0;
	int downLoadFileSize;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// getExtras() must be non-null. All three strings are read before notificationInit so that
		// the title is ready to go into the layout.
		title = intent.getExtras().getString("title");
		fileName = intent.getExtras().getString("fileName");
		downPath = intent.getExtras().getString("downPath");
		Log.e("downPath", downPath);
		// Must run before loadApk, because it creates the manager and notification that the loader
		// keeps refreshing.
		notificationInit();
		ApkLoader.getInstance().loadApk(this, downPath, fileName, mNotificationManager, mNotification);
		return START_STICKY_COMPATIBILITY;
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 下载通知初始化
	 */
	private void notificationInit()
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon;
		mNotification.tickerText = "开始下载";
		// The custom layout holds the file_name text set here, plus the rate text and progress bar
		// that ApkLoader fills in later.
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		mNotification.contentView.setTextViewText(R.id.file_name, title);
	}
}

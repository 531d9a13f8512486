/*
 * Network helpers. send runs one blocking HTTP request on a new DefaultHttpClient per call and
 * returns the raw response. isConnect asks ConnectivityManager for an active network that is
 * connected. openFile hands a downloaded file to the package installer. send does its I/O on the
 * calling thread, so callers such as UpdateManager run it in the background.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP requests, the network check and the APK install.
 */
public class HttpUtils_2 {

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s of read silence. Either one ends as an
	 * exception thrown out of send.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 20000;

	/**
	 * method 1 posts nvps as a UTF-8 form (null gives an empty form); method 0 is a GET of url.
	 */
	public static HttpResponse send(int method, String url, List<NameValuePair> nvps)
			throws Exception {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		// Any method value other than 1, not only 0, falls through to the GET, and nvps is then
		// ignored.
		if (method == 1) {
			HttpPost post = new HttpPost(url);
			if (nvps == null) {
				nvps = new ArrayList<NameValuePair>();
			}
			post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			return client.execute(post);
		}
		return client.execute(new HttpGet(url));
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 打开下载好的apk进行安装
	 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity, such as a service, start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}

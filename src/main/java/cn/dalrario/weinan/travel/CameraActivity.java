/*
 * Takes one photo and uploads it. camera() stores the file name in ImageName and launches the
 * capture intent, and onActivityResult rebuilds the same path from that field. A successful
 * capture is broadcast first and then handed to UploadPicBiz.
 */
package cn.dalrario.weinan.travel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.UploadPicBiz;
import cn.dalrario.weinan.travel.adapter.MyGridAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opens the system camera straight away, saving to a timestamp-named file in external storage. Once
 * a picture is taken it broadcasts an update and uploads the picture.
 */
public class CameraActivity extends Activity {

	private static final int PHOTOGRAPH = 1;// 拍照
	private String ImageName;
	private MyGridAdapter adapters;
	private Intent intent;
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		camera();
	}

	private void camera() {
		// Built as "/" plus a 14-digit yyyyMMddHHmmss timestamp plus ".jpg"; the leading slash is
		// what makes the concatenation in onActivityResult produce the same path.
		ImageName = "/" + this.getStringToday() + ".jpg";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), ImageName)));
			startActivityForResult(intent, PHOTOGRAPH);
		} else {
			// With no mounted external storage no intent is started, and the activity stays open
			// after the toast.
			Toast.makeText(this, R.string.sd, Toast.LENGTH_SHORT).show();
		}
	}

	// 取得年月日的相关数据
	private String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTOGRAPH:
			// A cancelled or failed capture wrote no picture: nothing is announced or uploaded.
			if (resultCode != RESULT_OK) {
				finish();
				break;
			}
			// Joining the directory string and ImageName yields the same path passed to the
			// camera, because ImageName starts with "/".
			File picture = new File(Environment.getExternalStorageDirectory()
					+ ImageName);
			// The broadcast goes out before the upload starts, so receivers hear of the photo
			// whatever the upload's outcome.
			status = 2;
			intent = new Intent("com.example.updatepic.ACTION_UPDATE");
			intent.putExtra("KEY_DATA", status);
			intent.putExtra("path", "1");
			sendBroadcast(intent);

			new UploadPicBiz(this, picture).execute();
			finish();

			break;

		}
		// The superclass is only told when the result carries a data intent.
		if (data != null)
			super.onActivityResult(requestCode, resultCode, data);
	}
}

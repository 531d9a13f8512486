/*
 * Lets the user pick images from a grid of file paths and hands each chosen one to an upload task.
 * onCreate binds the back and confirm controls first, then wraps the "data" path list in a
 * ChildAdapter. The dialog's cancel callback closes this screen, announces each file by broadcast,
 * reopens PhotoAlbumActivity and posts the files to a handler. System back and the dialog's upload
 * path both return to PhotoAlbumActivity through openUploadTab, while the back icon only finishes.
 */
package cn.dalrario.weinan.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.Biz.UploadPicBiz;
import cn.dalrario.weinan.travel.adapter.ChildAdapter;
import cn.dalrario.weinan.travel.adapter.MyDialog;
import cn.dalrario.weinan.travel.adapter.MyGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image paths passed in the "data" extra as a grid. Confirm opens a dialog whose cancel
 * callback queues one UploadPicBiz task per selected image.
 */
public class ShowImageActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private Button confirm;
	private GridView mGridView;
	private ChildAdapter adapter;
	private MyGridAdapter adapters;
	private File f;
	private ArrayList<String> list;
	private MyDialog build;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		init();
		addListener();
		mGridView = (GridView) findViewById(R.id.child_grid);
		// Positions returned later by adapter.getSelectItems are looked up in this same list, so
		// it must keep the order the adapter was built with.
		list = getIntent().getStringArrayListExtra("data");
		adapter = new ChildAdapter(ShowImageActivity.this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	private void addListener() {
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	private void init() {
		back = (ImageView) findViewById(R.id.updatepic_back);
		confirm = (Button) findViewById(R.id.updatepic);
		adapters = new MyGridAdapter();
	}

	@Override
	public void onBackPressed() {
		// PhotoAlbumActivity is started before super.onBackPressed finishes this activity, so
		// system back lands on the upload tab rather than the previous screen.
		openUploadTab();
		super.onBackPressed();
	}

	private void openUploadTab(){
		Intent intent = new Intent(ShowImageActivity.this,
				PhotoAlbumActivity.class);
		bundle = new Bundle();
		// The receiving activity gets key "updatepicfragment" with value 1 in its extras.
		bundle.putInt("updatepicfragment", 1);
		intent.putExtras(bundle);

		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatepic_back:
			// Unlike system back, the back icon closes this screen without reopening
			// PhotoAlbumActivity.
			finish();
			break;
		case R.id.updatepic:
			String cancelLabel = getResources().getString(R.string.quxiao);
			String uploadLabel = getResources().getString(R.string.shangchuan);
			String question = getResources().getString(R.string.querenpic);
			build = new MyDialog(ShowImageActivity.this, R.style.Dialog, cancelLabel,
					uploadLabel, question);
			build.setOnDialogClickListener(new MyDialog.onDialogClickListener() {
				

				private Intent intent;
				private int status;
				private Bundle  bundle;
				@Override
				public void doOk() {
					// Only the cancel callback uploads, so this button just dismisses the dialog.
					build.cancel();
				}

				@Override
				public void doCancel() {
					build.cancel();
					// finish() only schedules destruction, so the rest of this callback still
					// runs.
					finish();
					List<Integer> liste = adapter.getSelectItems();
					List<File> file = new ArrayList<File>();
					for (int i = 0; i < liste.size(); i++) {
						// Files follow selection order, for example selections [3, 0] give list[3]
						// then list[0].
						f = new File(list.get(liste.get(i)));
						file.add(f);
						Log.i("1", file.size() + "");
					}
					// One broadcast goes out per file, each carrying KEY_DATA 2 and path "1".
					for (int i = 0; i < file.size(); i++) {
						status = 2;
						intent = new Intent("com.example.updatepic.ACTION_UPDATE");
				        intent.putExtra("KEY_DATA", status);
				        intent.putExtra("path", "1");
				        sendBroadcast(intent);
					}
					openUploadTab();
					// Posting to the handler starts each UploadPicBiz after this callback returns,
					// one task per file.
					for (int i = 0; i < file.size(); i++) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = file.get(i);
						handler.sendMessage(msg);
					}
				}

			});
			// With cancelling disabled, the dialog can only be left through one of its two
			// buttons.
			build.setCancelable(false);
			build.show();

			break;
		default:
			break;
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the thread creating the activity, here the
	 * main thread, so UploadPicBiz.execute is called from there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new UploadPicBiz(ShowImageActivity.this, (File) msg.obj)
						.execute();
				break;
			default:
				break;
			}
		}

	};

}

/*
 * Shows a grid of picture paths for upload and keeps it in step with a broadcast. Tapping the last
 * cell offers camera or album when a member id is stored, and otherwise shows a login dialog.
 * UpdateReceiver applies each com.example.updatepic.ACTION_UPDATE broadcast to the list shared
 * with the grid adapter.
 */
package cn.dalrario.weinan.travel.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dalrario.weinan.travel.CameraActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.SelectPicActivity;
import cn.dalrario.weinan.travel.adapter.MyGridAdapter;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends Fragment {

	private View view;
	private GridView gridView;
	private MyGridAdapter adapter;
	/**
	 * Backing list shared with MyGridAdapter. It is recreated with each view, while the dialog and
	 * receiver edit it in place.
	 */
	private List<String> list;

	private UpdateReceiver updateReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.upload_photo, container, false);
		
		// Registered once per fragment, not per view: onDestroy unregisters this one receiver.
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
			getActivity().registerReceiver(updateReceiver, new IntentFilter("com.example.updatepic.ACTION_UPDATE"));
		}
		
		gridView = (GridView) view.findViewById(R.id.gridView1);
		setListener();
		// A fresh list and adapter are made for each new view, and the receiver registered earlier
		// acts on whichever list the field holds.
		list = new ArrayList<String>();
		adapter = new MyGridAdapter(getActivity(), list, gridView);
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(updateReceiver);
	}

	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			private Button takePic;
			private Button openAl;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("rrrrrrrrrrrrrrrrrr", position + "         " + adapter.getCount());
				String mid = ShardUtils.getPrefString(getActivity(), "mid", "");
				// No stored member id means not logged in, so a login dialog is shown instead of
				// the chooser.
				if(mid.equals("")){
					new DialogTools().createLoginDialog(getActivity(), "2");
				}else{
					// Only a tap on the last grid cell opens the chooser; other cells do nothing.
					if (position+1 == adapter.getCount()) {
						LinearLayout ll = new LinearLayout(getActivity());
						takePic = new Button(getActivity());
						openAl = new Button(getActivity());
						ll.addView(takePic);
						ll.addView(openAl);
						ll.setOrientation(LinearLayout.VERTICAL);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("请选择方式");
						String[] itemsString = { "照相机", "相册" };
						// Item 0 starts checked, but only a tap acts. It starts the chosen screen
						// and then dismisses the dialog.
						builder.setSingleChoiceItems(itemsString, 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											takePicture();
											break;
										case 1:
											openAlbum();
											break;
										}
										dialog.dismiss();
									}

									private void openAlbum() {
										Intent alIntent = new Intent(
												getActivity(),
												SelectPicActivity.class);
										// Empties the grid before opening the album screen, so
										// pictures picked there replace any shown now.
										list.clear();
										adapter.notifyDataSetChanged();
										startActivity(alIntent);
									}

									private void takePicture() {
										Intent cameraIntent = new Intent(
												getActivity(),
												CameraActivity.class);
										startActivity(cameraIntent);
									}
								});
						builder.show();
					}
				}
			}
		});
	}

	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing KEY_DATA gives -1, which matches neither branch, so the broadcast is
			// ignored.
			int status = intent.getIntExtra("KEY_DATA", -1);
			String path = intent.getStringExtra("path");
			
			// 2: picture picked, 0: picture uploaded
			if (status == 2) {

				list.add(path);
				Log.e("上传图片", path);
				adapter.notifyDataSetChanged();

			} else if (status == 0) {

				// Replaces the oldest entry with the uploaded path, which needs at least one entry
				// already present. remove(0) on an empty list throws IndexOutOfBoundsException.
				list.remove(0);
				list.add(path);
				Log.e("图片上传成功", path);
				adapter.notifyDataSetChanged();
			}
		}
	}

}

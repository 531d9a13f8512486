/*
 * Queries MediaStore for every external image path, sorted by modification date, and groups the
 * paths by parent folder in first-seen order. Each folder is listed in a grid as "name (count)".
 * folders and the grid labels are built in the same loop, so a grid position indexes the matching
 * path list, which onItemClick passes on.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择图片: the device's pictures grouped by folder, newest first. A folder opens ShowImageActivity
 * with its paths as StringArrayList "data", where the pictures to upload are picked.
 */
public class SelectPicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Index i holds the paths behind grid item i.
	 */
	private ArrayList<ArrayList<String>> folders = new ArrayList<ArrayList<String>>();

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.selsectphoto);
		// LinkedHashMap keeps insertion order, so the folder holding the newest picture comes
		// first, and the paths within each folder stay newest first.
		LinkedHashMap<String, ArrayList<String>> byFolder = new LinkedHashMap<String, ArrayList<String>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped and are never counted.
				if (path == null) {
					continue;
				}
				String folder = new File(path).getParent();
				if (!byFolder.containsKey(folder)) {
					byFolder.put(folder, new ArrayList<String>());
				}
				byFolder.get(folder).add(path);
			}
			cursor.close();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Map.Entry<String, ArrayList<String>> entry : byFolder.entrySet()) {
			folders.add(entry.getValue());
			// For example, a folder /sdcard/DCIM/Camera holding 3 pictures is shown as "Camera
			// (3)".
			names.add(new File(entry.getKey()).getName() + " ("
					+ entry.getValue().size() + ")");
		}
		GridView grid = (GridView) findViewById(R.id.main_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(this);
		// The grid is still set up when nothing is found; the toast only informs the user.
		if (folders.isEmpty()) {
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putStringArrayListExtra("data", folders.get(position));
		startActivity(intent);
	}
}

/*
 * Holds DefaultPhoto and UploadFragment in separate containers and switches between them by
 * visibility rather than by fragment transactions, so both stay attached while hidden. The intent
 * picks the starting tab and may refresh the cached aid.
 */
package cn.dalrario.weinan.travel;

import android.view.View;

import cn.dalrario.weinan.travel.fragment.DefaultPhoto;
import cn.dalrario.weinan.travel.fragment.UploadFragment;
import cn.dalrario.weinan.travel.util.CacheUtil;

/**
 * 相册 of the current item: the tab DefaultPhoto shows its pictures, the tab UploadFragment uploads
 * new ones. The int extra "updatepicfragment" 1 opens the upload tab.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
	private View defaultTab;
	private View uploadTab;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_photo_album);
		// DefaultPhoto reads the item's aid from the cache; the detail pages also send it.
		String aid = getIntent().getStringExtra("aid");
		if (aid != null) {
			CacheUtil.bookCache.put("aid_title", aid);
		}
		defaultTab = findViewById(R.id.fragment_default);
		uploadTab = findViewById(R.id.fragment_upload);
		findViewById(R.id.btn_photo_default).setOnClickListener(this);
		findViewById(R.id.btn_photo_upload).setOnClickListener(this);
		// The fragments are added only on first creation; after recreation the restored ones are
		// reused.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_default) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_default, new DefaultPhoto())
					.add(R.id.fragment_upload, new UploadFragment()).commit();
		}
		show(getIntent().getIntExtra("updatepicfragment", 0) == 1);
	}

	private void show(boolean upload) {
		defaultTab.setVisibility(upload ? View.GONE : View.VISIBLE);
		uploadTab.setVisibility(upload ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Any click other than the upload button shows the default tab.
		show(v.getId() == R.id.btn_photo_upload);
	}
}

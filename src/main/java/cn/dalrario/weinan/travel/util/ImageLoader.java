/*
 * Lazily creates one app-wide instance that forwards to the Universal Image Loader singleton. Each
 * loadImage call builds new DisplayImageOptions, and the library fetches and binds the picture
 * asynchronously.
 */
package cn.dalrario.weinan.travel.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads a picture from a URL into an ImageView in the background, through Universal Image
 * Loader (set up in MyApplication). cache keeps the picture in memory and on disk.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadImage(String url, ImageView imageView, boolean cache) {
		// One flag drives both caches, so there is no memory-only or disk-only choice.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(cache).cacheOnDisk(cache).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, imageView, options);
	}
}

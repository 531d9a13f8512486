/*
 * Holds two bitmap decoders and a PNG writer. One decoder reads a file path, and the other samples
 * a byte array down toward a target size. save writes a bitmap to a file, creating any missing
 * folders first.
 */
package cn.dalrario.weinan.travel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding and saving of the pictures that AsyncImageLoader caches on the SD card.
 */
public class BitmapUtils {

	/**
	 * 读取本地图片，文件不存在时返回 null
	 */
	public static Bitmap getBitmap(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes data, scaled down by a power of two while both sides stay at least width x height.
	 */
	public static Bitmap getBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Example: a 1000x800 image with target 200x200 goes to sample 2 (500x400), then to 4
		// (250x200), and stops there because 1000/8 = 125 is below 200.
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Writes bitmap to file as PNG, making its folders first; a null bitmap writes nothing.
	 */
	public static void save(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			return;
		}
		File parent = file.getParentFile();
		// mkdirs reports failure through its return value, so the result is checked here.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			// Closed in finally, so the stream is released even when compress throws.
			fos.close();
		}
	}
}

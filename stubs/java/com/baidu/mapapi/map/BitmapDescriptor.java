package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker image given by a drawable resource.
 * The bitmap is decoded the first time the map needs it, with the map's context, because the app
 * creates descriptors before it has one (as field initializers).
 */
public class BitmapDescriptor {

	private final int resId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The decoded image, or null when the resource is not a bitmap or this was recycled. */
	Bitmap getBitmap(Context context) {
		if (bitmap == null && !recycled) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		return bitmap;
	}

	public void recycle() {
		recycled = true;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}

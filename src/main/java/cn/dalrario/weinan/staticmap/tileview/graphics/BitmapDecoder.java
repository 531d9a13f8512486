/*
 * The one hook TileView calls to load tiles and downsamples, so the image source can be swapped.
 */
package cn.dalrario.weinan.staticmap.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns a tile's file name (as built from a detail level's pattern) into a bitmap. Called off the
 * main thread; returns null when the image cannot be had.
 */
public interface BitmapDecoder {

    public Bitmap decode( String fileName, Context context );
}

/*
 * Opens the named asset and decodes it, closing the stream on every path.
 */
package cn.dalrario.weinan.staticmap.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Default decoder: reads the file from the app's assets.
 */
public class BitmapDecoderAssets implements BitmapDecoder {

    @Override
    public Bitmap decode( String fileName, Context context ) {
        InputStream in = null;
        try {
            in = context.getAssets().open( fileName );
            return BitmapFactory.decodeStream( in );
        } catch ( IOException e ) {
            return null;
        } finally {
            if ( in != null ) {
                try {
                    in.close();
                } catch ( IOException e ) {
                    // nothing more to do
                }
            }
        }
    }
}

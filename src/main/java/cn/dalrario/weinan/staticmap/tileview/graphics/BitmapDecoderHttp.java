/*
 * Opens a connection to the URL, decodes the body only on a 200 response, and disconnects on every
 * path.
 */
package cn.dalrario.weinan.staticmap.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the file name as an http(s) URL.
 */
public class BitmapDecoderHttp implements BitmapDecoder {

    @Override
    public Bitmap decode( String fileName, Context context ) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends in null.
            connection = (HttpURLConnection) new URL( fileName ).openConnection();
            // Waits at most 10 seconds to connect and 20 seconds per read before the IOException
            // path returns null.
            connection.setConnectTimeout( 10000 );
            connection.setReadTimeout( 20000 );
            // Any status other than 200 gives null without reading the body.
            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream( in );
            } finally {
                in.close();
            }
        } catch ( IOException e ) {
            return null;
        } finally {
            if ( connection != null ) {
                connection.disconnect();
            }
        }
    }
}

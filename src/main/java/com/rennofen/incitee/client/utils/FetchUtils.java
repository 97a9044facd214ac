package com.rennofen.incitee.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Provides methods for loading images via HTTP.
 */
public class FetchUtils {

	private static final int BUFFER_SIZE = 8000;

	/**
	 * Fetches an image from an URL and returns it as a Bitmap.
	 * 
	 * @param src URL of the image.
	 * @return The decoded Bitmap, or null if it could not be fetched.
	 */
	public static Bitmap fetchImage(String src){
        Log.d("FetchUtils.fetchImage", "init");
        Bitmap bitmap = null;
        HttpURLConnection connection = null;

		// Any failure, such as a malformed URL, a connection error or data BitmapFactory cannot
		// decode, yields null. The exception is only logged.
		try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
            Log.e("FetchUtils", "fetchImage failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		Log.d("FetchUtils.fetchImage", "end");
		return bitmap;
	}
	
	/**
	 * Copies an <code>InputStream</code> to an <code>OutputStream</code>.
	 * 
	 * @param bis The <code>InputStream</code> from where the content is read.
	 * @param baos The <code>OutputStream</code> to where the content is written to.
	 * @throws IOException 
	 */
	public static void copyBISIntoBOS(InputStream bis, OutputStream baos) throws IOException {
        byte[] buf = new byte[256];
        int len;
        Log.d("FetchUtils.copyBISIntoBOS", "init");

        // The loop ends only when read returns -1 at end of stream. Neither stream is closed here;
        // the caller owns both.
        while((len = bis.read(buf)) >= 0) {
          baos.write(buf, 0, len);
        }

        Log.d("FetchUtils.copyBISIntoBOS", "end");
	}
}

/*
 * Static image helpers. They save a Bitmap to a file as JPEG, download a picture over HTTP into a
 * Bitmap or Drawable, and rescale a BitmapDrawable either to a fixed square or by a factor. The
 * download methods do blocking network reads, so they must run off the main thread.
 */
package com.telretor.foxinteraction.system.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /**
     * Any existing file is deleted first and then written again. percentage is the JPEG quality
     * from 0 to 100; a null percentage fails on unboxing inside the try, so the method returns
     * false.
     */
    public static boolean compressImage(Bitmap bm, File fileImage, Integer percentage) {
        boolean result;

        if(fileImage.exists())
            fileImage.delete();

        try (FileOutputStream out = new FileOutputStream(fileImage)) {
            bm.compress(Bitmap.CompressFormat.JPEG, percentage, out);
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    // obtain network images
    public static Bitmap getBitmapFromURL(String imageUrl) {
        // Stays null when the URL is malformed, the connection fails, or the stream cannot be
        // decoded as an image.
        Bitmap bm = null;

        try {
            URL connectionURL = new URL(imageUrl);

            //Abrir conexion
            HttpURLConnection connection = (HttpURLConnection) connectionURL.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream is = connection.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Unlike getBitmapFromURL, I/O errors here reach the caller instead of producing null.
     */
    public static Drawable getDrawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.connect();

        InputStream in = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        connection.disconnect();

        return new BitmapDrawable(bitmap);
    }

    public static Drawable resize(Drawable image, Context context) {
        // Scales to 70 by 70 pixels whatever the aspect ratio. A drawable that is not a
        // BitmapDrawable fails the cast with ClassCastException.
        int size = 70;
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, size, size, false);
        image = new BitmapDrawable(context.getResources(), bitmapResized);

        return image;
    }

    public static Drawable resize(Drawable image, float scale, Context context) {

        if(image!=null && image instanceof BitmapDrawable) {
            // Example: a 200 by 100 image with scale 0.5 becomes 100 by 50. A scale that rounds
            // either side to 0 makes createScaledBitmap throw. Null and non-bitmap drawables are
            // returned unchanged.
            int width = Math.round(image.getIntrinsicWidth()*scale);
            int height = Math.round(image.getIntrinsicHeight()*scale);

            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, false);
            image = new BitmapDrawable(context.getResources(), bitmapResized);

            return image;
        }else {
            return image;
        }
    }
}

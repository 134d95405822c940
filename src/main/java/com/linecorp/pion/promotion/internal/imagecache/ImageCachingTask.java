/*
 * An AsyncTask that downloads one image URL over HTTPS off the main thread, decodes it to a Bitmap
 * and writes it as PNG into `promo_cache`. The file name comes from `ImageCacheManager.encodeUrl`.
 * `doInBackground` packs the outcome into a FileResult, and `onPostExecute` sends it on the main
 * thread to either `onError` or `onResult` of the NetworkCallback.
 */
package com.linecorp.pion.promotion.internal.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.pion.promotion.internal.network.NetworkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageCachingTask extends AsyncTask<String, Void, ImageCachingTask.FileResult> {
    private static final String TAG = "ImageCachingTask";

    private Context mContext;
    private NetworkCallback<Bitmap> mCallback;

    public ImageCachingTask(Context context, NetworkCallback<Bitmap> callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected ImageCachingTask.FileResult doInBackground(String... urls) {
        // Exactly one URL is accepted. Otherwise, or if cancelled, null is returned and no
        // callback fires.
        if (isCancelled() || urls == null || urls.length != 1) {
            return null;
        }
        String url = urls[0];

        FileResult result;
        Bitmap bitmap;
        try {
            bitmap = downloadImage(url);
            // Using the same naming as ImageCacheManager lets `checkIfFileExist` find this file
            // later.
            String fileName = ImageCacheManager.encodeUrl(url);
            if (bitmap != null) {
                // If saving throws, the catch below replaces the result with a failure even though
                // the bitmap was decoded.
                saveToInternalStorage(bitmap, fileName);

                result = new FileResult(bitmap);
                Log.d(TAG, "File saved: url: " + url + "\tfileName: " + fileName);
            } else {
                // `decodeStream` gives null when the bytes are not a decodable image; that case is
                // reported as an IOException.
                result = new FileResult(new IOException("Image could not be decoded: " + url));
            }
        }  catch (MalformedURLException e) {
            result = new FileResult(e);
            Log.e(TAG, "ImageCachingTask doInBackground: MalformedURLException: " + e + "\tURL: " + url);
        } catch (IOException e) {
            result = new FileResult(e);
            Log.e(TAG, "ImageCachingTask doInBackground: IOException: " + e);
        } catch (Exception e) {
            result = new FileResult(e);
            Log.e(TAG, "ImageCachingTask doInBackground: Exception: " + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(
            FileResult fileResult) {
        // A null result, from bad arguments, skips the callback. An exception takes precedence
        // over the bitmap.
        if (fileResult != null && mCallback != null) {
            if (fileResult.exception != null) {
                mCallback.onError(fileResult.exception);
            } else {
                mCallback.onResult(fileResult.bitmap);
            }
        }
    }

    private Bitmap downloadImage(String url) throws IOException {
        InputStream input = null;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            Log.d(TAG, "downloadImage: " + url);
            // The cast requires an https URL; an http URL gives a plain HttpURLConnection and
            // throws here.
            connection = (HttpsURLConnection)imageUrl.openConnection();
            // Bypasses the HTTP response cache, so every call fetches from the network.
            connection.setUseCaches(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "responseCode: " + responseCode);

            // Only 200 is accepted; any other code, including other 2xx codes, becomes an
            // IOException.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + responseCode + "\trmessage: " + connection.getResponseMessage());
            }

            input = connection.getInputStream();
            if (input != null) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    public void saveToInternalStorage(Bitmap bitmapImage, String fileName) throws IOException {
        File cw = mContext.getCacheDir();
        final String promoCacheDir = "promo_cache";

        File imageCacheDir = new File(cw.getAbsoluteFile(), promoCacheDir);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }

        File file = new File(imageCacheDir.getAbsoluteFile(), fileName);
        // An existing file is left as is, so the first writer for a URL wins.
        if (file.exists()) return;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored by `compress`.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null) {
                // These run even when `compress` fails; `close` can itself throw an IOException to
                // the caller.
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Holds exactly one of an exception or a bitmap, depending on which constructor built it. As a
     * non-static inner class, each instance is tied to its task.
     */
    public class FileResult {
        Exception exception;
        Bitmap bitmap;

        public FileResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public FileResult(Exception exception) {
            this.exception = exception;
        }
    }
}

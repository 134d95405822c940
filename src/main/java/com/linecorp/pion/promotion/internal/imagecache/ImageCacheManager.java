/*
 * Serves images by URL from files in the app cache directory's `promo_cache` folder, each named by
 * the SHA-256 hex of its URL. A cached file is decoded into a Drawable on the caller's thread;
 * otherwise the request goes to `NetworkManager.downloadImage`. The context lives in a static
 * field set by `createInstance`, so the static path helpers work only after `createInstance` and
 * before `destroy`.
 */
package com.linecorp.pion.promotion.internal.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.linecorp.pion.promotion.internal.exception.UrlNullEmptyException;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.util.Validator;

import java.io.File;
import java.security.MessageDigest;

public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";

    /**
     * Static so the static helpers can reach it; set by the constructor and nulled by `destroy`.
     */
    private static Context mContext = null;
    private volatile static ImageCacheManager instance = null;

    private ImageCacheManager(Context context) {
        mContext = context;
    }

    public static ImageCacheManager createInstance(Context context) {
        // Only the first call stores a context; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    public void destroy() {
        // After this, `getInstance` returns null and the static helpers hit a null context until
        // `createInstance` runs again.
        mContext = null;
        instance = null;
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * Example: fileName `ab12…` gives `<cacheDir>/promo_cache/ab12…`. The directory is not created
     * here.
     */
    public static String filePath(String fileName) {
        File cw = mContext.getCacheDir();
        String promoCacheDir = "promo_cache";

        File imageCacheDir = new File(cw.getAbsoluteFile(), promoCacheDir);
        return new File(imageCacheDir.getAbsolutePath(), fileName).getPath();
    }

    public static boolean checkIfFileExist(String fileName) {
        File cw = mContext.getCacheDir();
        String promoCacheDir = "promo_cache";

        File imageCacheDir = new File(cw.getAbsoluteFile(), promoCacheDir);
        File f = new File(imageCacheDir.getAbsoluteFile(), fileName);
        // A zero-length file counts as missing, so an empty write leads to a fresh download.
        return f.exists() && f.length() > 0;
    }

    // Cache file name: hex SHA-256 of the URL
    public static String encodeUrl(String url) {
        // Stays null if the digest or UTF-8 encoding fails; the error is only logged.
        String encodedFileName = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            final byte[] data = md.digest(url.getBytes("UTF-8"));
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, and a single digit is
                // padded. For example, 0x0A becomes "a" and then "0a", so 32 bytes always yield 64
                // hex characters.
                String tmp = Integer.toHexString(0xFF & data[i]);
                if (tmp.length() == 1) {
                    sb.append('0');
                }
                sb.append(tmp);
            }
            encodedFileName = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "encodeUrl Error: " + e);
        }
        return encodedFileName;
    }

    public void getDrawable(String url, final NetworkManager.OnNetworkResultListener<Drawable> listener) {
        // A null or empty URL fails the listener with UrlNullEmptyException and starts no
        // download.
        if (Validator.includeNullObjectOrEmptyString(url)) {
            if (listener != null) {
                listener.onFail(new UrlNullEmptyException());
            }
            return;
        }
        String fileName = encodeUrl(url);

        if (!checkIfFileExist(fileName)) {
            NetworkManager.getInstance().downloadImage(mContext, url, listener);
        } else {
            // The file is read synchronously on the calling thread.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath(fileName));
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            if (listener != null) {
                listener.onResult(drawable);
            }
        }
    }
}

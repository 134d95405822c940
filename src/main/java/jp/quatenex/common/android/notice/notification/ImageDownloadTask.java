/*
 * Downloads an image in the background and stores its bytes in the notification database under the
 * image URL and notification id. doInBackground reads the whole response body into memory on a
 * worker thread. onPostExecute, on the UI thread, writes the bytes with
 * NotificationPrefDBHelper.insertBannerImg only when data was produced. A blank URL, a malformed
 * URL or an I/O error yields null, so nothing is stored.
 */
package jp.quatenex.common.android.notice.notification;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;

public class ImageDownloadTask extends CustomAsyncTask<Void, Void, byte[]> {
	private static final LogObject log = new LogObject("LAN-ImageDownloadTask");
	String imageUrl;
	long notiId;

	public ImageDownloadTask(String imageUrl, long notiId) {
		this.imageUrl = imageUrl;
		this.notiId = notiId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(Void... params) {

		return downloadImage();
	}

	@Override
	protected void onPostExecute(byte[] result) {
		// Null means the download failed or the URL was empty, and then no database row is
		// written.
		if (result != null) {
			NotificationPrefDBHelper helper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
			helper.insertBannerImg(imageUrl, notiId, result);
		}
		super.onPostExecute(result);
	}

	/**
	 * 画像をダウンロードして、byte[]に変換して返します。
	 */
	private byte[] downloadImage() {

		log.info("downloadImage imageUrl:" + imageUrl);
		// StringUtils.isEmpty covers the blank case before any connection is attempted.
		if (StringUtils.isEmpty(imageUrl)) {
            Log.e("error", "ImageDownloadTask downloadImage imageUrl is null!");
            return null;
		}

		long start = System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
        byte[] ret = null;
		try {
			// The URL is trimmed, so surrounding whitespace in stored URLs does not make it
			// malformed.
			URL url = new URL(imageUrl.trim());
            conn = (HttpURLConnection) url.openConnection();
            inputStream = new BufferedInputStream(conn.getInputStream());
            baos = new ByteArrayOutputStream();
			int i = -1;
            // Bytes are copied through a 1 MB buffer into baos; the whole image is held in memory.
            byte[] buffer = new byte[1024*1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((i = inputStream.read(buffer)) > 0) {
        		baos.write(buffer, 0, i);
			}
        	// ret is set only after the full body was read. An exception leaves it null.
        	ret = baos.toByteArray();

        } catch (MalformedURLException e1) {
        	Log.e("error","ImageDownloadTask e1:" + e1);
        } catch (IOException e) {
        	Log.e("error","ImageDownloadTask e2:" + e);
	    } finally {
	        // All three resources are released whether or not the read succeeded. A failure while
	        // closing is logged and does not affect ret.
	        if (baos != null) {
	        	try {
	        		baos.close();
	            } catch (IOException e) {
	            	Log.e("error","ImageDownloadTask e3:" + e);
	            }
	        }
            if (inputStream != null) {
	            try {
	            	inputStream.close();
	            } catch (IOException e) {
	            	Log.e("error","ImageDownloadTask e4:" + e);
	            }
            }
            if (conn != null) {
	            conn.disconnect();
	        }
	    }
        // The elapsed download time in milliseconds is logged only in debug mode.
        if (LineNoticeConfig.isDebug()) {
        	log.info("downloadImage time:" + (System.currentTimeMillis() - start));
        }

        return ret;
    }

}

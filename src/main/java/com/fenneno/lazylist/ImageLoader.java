package com.fenneno.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by address: from memory, then from a file cache under the app's cache
 * directory, then from the network. It may be built on any thread; results reach the views
 * through the main looper.
 */
public class ImageLoader {

	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The address each view should show last, so a recycled row never gets an older picture.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private File cacheDir;
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "lazylist");
		cacheDir.mkdirs();
	}

	/**
	 * Shows the picture at url in imageView once it is loaded. The text "null" (no picture on the
	 * server) leaves the view as it is.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, String.valueOf(url));
		if (url == null || url.equals("null")) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (bmp != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the picture on the calling thread. Returns null when it cannot be fetched or decoded.
	 */
	public Bitmap getBitmap(String url) {
		try {
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
			File f = new File(cacheDir, String.valueOf(url.hashCode()));
			if (f.exists()) {
				bitmap = BitmapFactory.decodeFile(f.getPath());
			}
			if (bitmap == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
				conn.disconnect();
				bitmap = BitmapFactory.decodeFile(f.getPath());
				if (bitmap == null) {
					f.delete();
					return null;
				}
			}
			memoryCache.put(url, bitmap);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Forgets every loaded picture, in memory and on disk.
	 */
	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

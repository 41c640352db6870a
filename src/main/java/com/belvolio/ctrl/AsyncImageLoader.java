/*
 * Loads bitmaps by URL off the main thread. It checks a process-wide memory map of soft references
 * first, then an optional file cache, then HTTP. downloadImage returns a memory hit at once;
 * otherwise it queues loadBitmap on a two-thread pool and later posts the result, possibly null,
 * to the main looper for the ImageCallback. All loader instances share the map and the pool, so
 * every access to the map is synchronized on it.
 */
package com.belvolio.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片,可缓存到内存和文件
 */
public class AsyncImageLoader {

	/** 已加载的图片,按url存放 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static, so at most two loads run at a time across every loader instance.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private Context context;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread built the
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 是否缓存到文件 */
	private boolean cache2File = false;
	/** 文件缓存目录 */
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * 下载图片:内存中已有则直接返回,否则在后台从文件缓存或网络加载,加载完在主线程回调
	 * 
	 * @param url 图片地址
	 * @param cache2Memory 是否缓存到内存
	 * @param callback 加载完成的回调
	 * @return 内存中已有的图片,没有则为null
	 */
	public Bitmap downloadImage(final String url, final boolean cache2Memory,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The collector may clear a soft reference, so an entry whose bitmap is gone counts as a
		// miss.
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// On a miss the method returns null now, and the callback fires later with the bitmap, or
		// with null on failure.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// cache2Memory only decides whether this result is kept; a memory hit is returned
				// whatever the flag says.
				if (bitmap != null && cache2Memory) {
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onImageLoaded(bitmap, url);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap loadBitmap(String url) {
		File cacheFile = null;
		if (cache2File) {
			// Without setCachedDir the app's internal cache directory is used.
			String dir = cachedDir != null ? cachedDir : context.getCacheDir().getAbsolutePath();
			// The cache file name is the hexadecimal hashCode of the URL.
			cacheFile = new File(dir, Integer.toHexString(url.hashCode()));
			// A cache file that fails to decode falls through to a fresh download, which
			// overwrites it.
			if (cacheFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 yields null and leaves the cache file alone.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = readAll(in);
			in.close();
			// The raw bytes are saved before decoding, so the file holds exactly what the server
			// sent.
			if (cacheFile != null) {
				cacheFile.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(cacheFile);
				out.write(data);
				out.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		void onImageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}

package com.myproject.ragnarokquery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads bitmaps into image views and keeps the decoded bitmaps in an in-memory LRU cache.
 */
public class BitmapHelper {
	
	private static final String TAG = "BitmapHelper";
	private Context mContext;
	
	/**
	 * Single shared instance of this class.
	 */
	private static BitmapHelper sBitmapHelper = null;

	private final LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Guards every read and write of mMemoryCache.
	 */
	private final Object mLock = new Object();
	
	/**
	 * Use the private constructor to limit the creation of this class to only once 
	 * as we do not want multiple in memory image caches.
	 * @param context -- user should pass in the app's context.
	 */
	private BitmapHelper(Context context) {
		this.mContext = context;
		
		// Capacity and sizeOf are both in kilobytes; a 64 MB heap gives 65536 KB, so the cache
		// holds 8192 KB.
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		
		final int cacheSize = maxMemory / 8;
		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must use the same kilobyte unit as the capacity set above.
				return bitmap.getByteCount() / 1024;
			}
			
		};
	}
	
	/**
	 * This is how BitmapHelper should be created/accessed.
	 */
	public static BitmapHelper getInstance(Context context) {
		
		if (sBitmapHelper == null) {
			sBitmapHelper = new BitmapHelper(context);
		}
		
		return sBitmapHelper;
	}
	
	public void into(ImageView imageview, String name, int res) {
		
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing usable bitmap for the key is kept, not replaced.
		if (getBitmapFromMemCache(key) == null) {
			synchronized (mLock) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
		synchronized (mLock) {
			Bitmap bitmap = mMemoryCache.get(key);
			// Recycled bitmaps count as misses, so a view is never given one.
			if (bitmap != null && !bitmap.isRecycled()) {
				return mMemoryCache.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Draws the given resource into the image view, decoding and caching it if needed.
	 * @param imageview -- the view which handles drawing the image
	 * @param resId -- the bitmap to draw, specified as a resource id
	 */
	public void into(ImageView imageview, int resId) {
		// Keyed by the resource id as a decimal string, matching the key used on store.
		Bitmap bitmap = getBitmapFromMemCache(Integer.toString(resId));
		
		if (bitmap == null) {
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        // Two bytes per pixel with no alpha, half the cache cost of ARGB_8888.
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	        opt.inPurgeable = true;
	        opt.inInputShareable = true;
			try {
				InputStream is = getContext().getResources().openRawResource(resId);
				bitmap = BitmapFactory.decodeStream(is, null, opt);
				if (bitmap == null) {
					// Not an image: the view keeps whatever image it already shows.
					return;
				}
				
				//Save to memory cache
				addBitmapToMemoryCache(Integer.toString(resId), bitmap);
			} catch (Resources.NotFoundException e) {
				// The view keeps whatever image it already shows.
				Log.d(TAG, "Resource not found");
				return;
			}
	        
		}
        imageview.setImageBitmap(bitmap);
        return;
	}
	
	Context getContext() {
		return mContext;
	}
}

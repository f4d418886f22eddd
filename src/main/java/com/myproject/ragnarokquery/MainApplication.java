/*
 * On start, obtains ROManager and the single BitmapHelper from the application context and keeps
 * both in fields.
 */
package com.myproject.ragnarokquery;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MainApplication extends Application {
	private final String TAG = "MainApplication";
	ROManager mROManager;
	BitmapHelper mBitmapHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Application start onCreate");
		// BitmapHelper keeps the first context it is given, so this long-lived one is passed.
		Context context = getApplicationContext();
		mROManager = ROManager.Instance(context);
		mBitmapHelper = BitmapHelper.getInstance(context);
	}
}

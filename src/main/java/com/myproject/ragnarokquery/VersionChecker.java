/*
 * Checks whether a newer release of the installed package is listed on the store. checkUpdate
 * starts a background task that downloads the store page with Jsoup and reads the version text
 * from it. Back on the main thread, the task reads the installed versionName and compares the two
 * with versionCompare. When the store version is higher, onNewVersionAvailable is called; it does
 * nothing here, so callers subclass and override it. The context from the constructor is kept for
 * the package lookup on the main thread.
 */
package com.myproject.ragnarokquery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class VersionChecker {
    /**
     * Held for the life of the checker so onPostExecute can reach the PackageManager after the
     * download finishes.
     */
    private Context mContext;
    private final String mPackageName;
    private static final String TAG = "VersionChecker";

    VersionChecker(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
    }

    /**
     * Returns at once. The download runs in doInBackground off the main thread, and the comparison
     * and hook run later in onPostExecute on the main thread; the caller only sees the results
     * through the hook and the log.
     */
    void checkUpdate() {
        AsyncTask<Void, Void, Bundle> task = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void...xVoids) {
                // The prefix can be replaced through the ragnarokquery.storeUrl system property;
                // the package name is always appended.
                final String PLAY_STORE_URL = System.getProperty("ragnarokquery.storeUrl", "https://play.google.com/store/apps/details?id=") + mPackageName;
                try {
                    String userAgent = System.getProperty("http.agent");
                    // Gives up after 10000 ms, that is 10 seconds, which surfaces as the
                    // SocketTimeoutException caught below.
                    Document document = Jsoup.connect(PLAY_STORE_URL)
                            .userAgent(userAgent)
                            .timeout(10000)
                            .referrer("http://www.google.com")
                            .get();
                    Elements element = document.select("div[itemprop=softwareVersion]");
                    // Only the first matching element is used, and ownText takes its direct text
                    // without that of child elements; if nothing matches, control falls through to
                    // return null.
                    Element first = element.first();
                    if (first != null) {
                        String html = first.ownText();
                        Bundle result = new Bundle();
                        result.putString("version",html);
                        return result;
                    }
                } catch (Selector.SelectorParseException e) {
                    Log.e(TAG, "java.net.SelectorParseException");
                } catch (SocketTimeoutException e) {
                    Log.e(TAG, "java.net.SocketTimeoutException");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                } catch (UncheckedIOException e) {
                    Log.e(TAG, e.getMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bundle result) {
                // null covers both a caught exception and a page without the version element.
                if (null == result) {
                    Log.e(TAG, "version get fail");
                } else {
                    String storeVersion = result.getString("version");
                    Log.d(TAG, "storeVersion = " + storeVersion);
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                        String currentVersion = pi.versionName;
                        Log.d(TAG, "currentVersion = " + currentVersion);
                        if (versionCompare(currentVersion,storeVersion)) {
                            onNewVersionAvailable(currentVersion, storeVersion);
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        task.execute();
    }
    /**
     * Returns true only when other is a higher version than current, comparing dot-separated parts
     * as integers from the left. For "1.2.3" against "1.10", 1 equals 1, then 2 < 10, so the
     * result is true. Parts beyond the shorter string are ignored, so "1.2" against "1.2.1" gives
     * false, and any non-numeric part also gives false.
     */
    private boolean versionCompare(String current, String other) {
        String[] currArr = current.split("\\.");
        String[] otherArr = other.split("\\.");
        for (int i=0;i < currArr.length && i < otherArr.length;++i) {
            int currInt, otherInt;
            try {
                currInt = Integer.parseInt(currArr[i]);
                otherInt = Integer.parseInt(otherArr[i]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException current=" + current + ",other=" + other);
                return false;
            }
            if (currInt < otherInt) {
                return true;
            }
            // a higher leading part means the current version is already newer
            if (currInt > otherInt) {
                return false;
            }
        }
        // Equal over every compared part counts as not newer.
        return false;
    }
    /**
     * Override this method!
     * @param currentVersion Current version (your app version)
     * @param newVersion Version in market
     */
    public void onNewVersionAvailable(String currentVersion, String newVersion) {
    }


}

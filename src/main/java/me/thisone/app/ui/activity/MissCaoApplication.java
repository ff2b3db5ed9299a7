package me.thisone.app.ui.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.thisone.app.common.Constants;

/**
 * Sets up the app-wide request queue, preferences and image libraries, and reads the version code.
 */
public class MissCaoApplication extends Application {
    public static final String TAG = MissCaoApplication.class.getSimpleName();

    private static RequestQueue requestQueue;
    private static SharedPreferences mySharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process; the static getters return null before this runs.
        requestQueue = Volley.newRequestQueue(this);
        mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Fresco.initialize(this);
        // Must run before any image display that uses the Constants image options.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        try {
            // Stays 0 if the package info cannot be read.
            Constants.appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info not found.", e);
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static SharedPreferences getMySharedPreferences() {
        return mySharedPreferences;
    }

    /**
     * Drops the in-memory session; the stored preferences are left as they are. Not named destroy:
     * newer Context classes hold an instance destroy().
     */
    public static void destroySession() {
        // Afterwards the app reads as signed out: no token, user id or profile, and logined false.
        Constants.TOKEN_ID = null;
        Constants.USER_ID = null;
        Constants.myUserInfo = null;
        Constants.logined = false;
    }
}

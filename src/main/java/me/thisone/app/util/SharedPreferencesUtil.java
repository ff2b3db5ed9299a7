/*
 * Wraps the application's SharedPreferences: strings, whole objects as Jackson JSON, and bulk maps
 * are written with a synchronous commit, and reads fall back to a default. saveUserInfo keeps the
 * logged-in user both in Constants and in preferences. getUserInfo and getString prefer an
 * in-memory value and read preferences only when that value is null or blank.
 */
package me.thisone.app.util;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import me.thisone.app.common.Constants;
import me.thisone.app.model.UserInfo;
import me.thisone.app.ui.activity.MissCaoApplication;

public class SharedPreferencesUtil {
    public final static String TAG = SharedPreferencesUtil.class.getSimpleName();

    /**
     * A blank key is ignored without error.
     */
    public static void write(String key, String value) {
        if (!StringUtil.isBlank(key) ) {
            SharedPreferences.Editor editor = MissCaoApplication.getMySharedPreferences().edit();
            Log.d(TAG, String.format("Key: %s, Value: %s", key, value));
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * The object is stored as its JSON string under the same key and read back with getObject.
     */
    public static void write(String key, Object object) {
        String json = Jackson.toJsonString(object);
        write(key, json);
    }

    /**
     * Returns null when the key is missing or blank, or when Jackson throws
     * IllegalArgumentException; the caller casts the result to clazz.
     */
    public static Object getObject(String key, Class clazz) {
        Object o = null;
        String jsonObject = get(key, "");
        if(!StringUtil.isBlank(jsonObject)) {
            try {
                o = Jackson.fromJsonString(jsonObject, clazz);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, String.format("get key [%s] object failed.", key), e);
            }
        }

        return o;
    }

    /**
     * All non-blank keys are written in one commit; entries with blank keys are skipped.
     */
    public static void write(Map<String, String> kvs) {
        if(kvs != null) {
            SharedPreferences.Editor editor = MissCaoApplication.getMySharedPreferences().edit();
            for(Map.Entry<String , String> entry : kvs.entrySet()) {
                if(!StringUtil.isBlank(entry.getKey())) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
            }
            editor.commit();
        }
    }

    public static void remove(String key) {
        if(!StringUtil.isBlank(key)) {
            SharedPreferences.Editor editor = MissCaoApplication.getMySharedPreferences().edit();
            Log.d(TAG, String.format("Remove Key: %s", key));
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * A null key yields "" rather than defaultValue.
     */
    public static String get(String key, String defaultValue) {
        String result;
        if (key == null) {
            result = "";
        } else {
            result = MissCaoApplication.getMySharedPreferences().getString(key, defaultValue);
            Log.d(TAG, String.format("Result: %s" , result));
        }

        return result;
    }

    /**
     * Updates the in-memory Constants first, then stores the id under "userId" and the whole
     * object as JSON under "userInfo".
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if(userInfo != null) {
            Constants.USER_ID = userInfo.getId();
            Constants.myUserInfo = userInfo;

            write("userId", Constants.USER_ID);
            write("userInfo", Constants.myUserInfo);
        }
    }

    /**
     * Returns the argument unchanged when it is non-null; otherwise loads "userInfo", which may be
     * null.
     */
    public static UserInfo getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            userInfo = (UserInfo) getObject("userInfo", UserInfo.class);
        }
        return userInfo;
    }

    /**
     * A blank memoryString such as "  " falls back to the stored value, or to "" when nothing is
     * stored.
     */
    public static String getString(String memoryString, String sharedKey) {
        return StringUtil.isBlank(memoryString) ? get(sharedKey, "") : memoryString;
    }
}

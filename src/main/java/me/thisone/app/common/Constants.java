package me.thisone.app.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.SimpleDateFormat;

import me.thisone.app.model.UserInfo;

/**
 * App-wide session values (token, user) kept in memory, and shared formats and image options.
 */
public class Constants {
    /**
     * Null or false until a sign-in fills them; MissCaoApplication.destroySession() resets all
     * four.
     */
    public static String TOKEN_ID;
    public static String USER_ID;
    public static UserInfo myUserInfo;
    public static boolean logined;
    /** Set by the Application from the package's versionCode. */
    public static int appVersionCode;

    /**
     * A single shared formatter that keeps state while formatting, so use it from one thread at a
     * time.
     */
    public static final SimpleDateFormat birthdaySdf = new SimpleDateFormat("yyyy-MM-dd");

    public static final String UPLOAD_TAG = "UPLOAD_TAG";

    /**
     * Picked or captured photos: not cached, as the callers recycle the bitmaps; EXIF rotation
     * applied.
     */
    public static final DisplayImageOptions photoOption = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

    /**
     * Avatars use the library's default caching and are drawn cropped to a circle.
     */
    public static final DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true).displayer(new CircleBitmapDisplayer()).build();
}

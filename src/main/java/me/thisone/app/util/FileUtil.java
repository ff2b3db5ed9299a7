package me.thisone.app.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class FileUtil {
    public static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Only a path is built; no file is created, though the Pictures directory is made if absent.
     * The random UUID name keeps each call from overwriting earlier files.
     */
    public static String getRandomPicUri() {
        UUID uuid = UUID.randomUUID();
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(!path.exists()) {
            path.mkdirs();
        }
        File imageFile = new File(path, uuid.toString() + ".jpg");
        Log.d(TAG, "File Path : " + imageFile.getAbsolutePath());
        return "file://" + imageFile.getAbsolutePath();
    }
}

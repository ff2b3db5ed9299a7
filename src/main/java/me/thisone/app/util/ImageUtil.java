package me.thisone.app.util;

import android.graphics.Bitmap;

import java.util.List;

public class ImageUtil {

    /**
     * Scales down, keeping the aspect ratio, to fit within maxWidth x maxHeight; a bitmap that
     * already fits comes back as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // For example, 2000x1000 into 800x800 takes min(0.4, 0.8) = 0.4 and gives 800x400. The cap
        // at 1 means a bitmap is never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmaps(List<Bitmap> bitmaps) {
        // A null list throws, while null entries in it are skipped.
        for (Bitmap bitmap : bitmaps) {
            recycleBitmap(bitmap);
        }
    }
}

/*
 * Builds the intents for taking a photo, picking a gallery image and cropping an image square.
 * Each one carries the caller's output URI as MediaStore.EXTRA_OUTPUT.
 */
package me.thisone.app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for taking a photo, picking one from the gallery and cropping it square; each result
 * goes to the given file URI.
 */
public class IntentUtil {

    public static Intent getCameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent getGallaryIntent(Uri output) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The pick is limited to the external images collection and to image MIME types.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent getCropIntent(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Aspect values of 1 and 1 ask for a square crop. return-data false asks for the result at
        // the output URI instead of as a bitmap in the result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }
}

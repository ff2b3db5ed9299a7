/*
 * Uploads one or more bitmaps as a multipart POST, and StringUtf8Request handles the reply as a
 * UTF-8 string. The constructors store the bitmaps and fill entityBuilder right away, compressing
 * each image to JPEG. getBodyContentType and getBody later each call build() on that same builder.
 * The bitmaps are read only at construction, so later changes to the list do not reach the
 * request.
 */
package me.thisone.app.model.networks;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class BitmapUploadRequest extends StringUtf8Request {

    private static final String TAG = BitmapUploadRequest.class.getSimpleName();
    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    private List<Bitmap> bitmaps = new ArrayList<>();


    public BitmapUploadRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, Bitmap bitmap) {
        super(Method.POST, url, listener, errorListener);
        this.bitmaps.add(bitmap);
        this.buildMultipartEntity();
    }

    public BitmapUploadRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, List<Bitmap> bitmaps) {
        super(Method.POST, url, listener, errorListener);
        // Keeps the caller's list itself. A null list makes buildMultipartEntity throw from the
        // constructor, because the size check sits outside the try.
        this.bitmaps = bitmaps;
        this.buildMultipartEntity();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default header map is the immutable Collections.emptyMap(), so it is replaced
        // with a HashMap before put. Without this, put would throw UnsupportedOperationException.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        headers.put("Accept", "application/json");

        return headers;
    }

    private void buildMultipartEntity() {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                // Compresses at quality 75 of 100. A null or failing bitmap is logged and skipped,
                // but its index is still used up, so the parts can be img0 and img2 with no img1.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                byte[] data = bos.toByteArray();

                entityBuilder.addBinaryBody("img" + i, data, ContentType.create("image/jpeg"), String.format("img%d.jpg", i));
            } catch (Exception e) {
                Log.e(TAG, "Add Bitmap To Entity Failed.", e);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close ByteArrayOutputStream Failed.", e);
                    }
                }
            }
        }
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entityBuilder.setCharset(Charset.forName("UTF-8"));
        // A fixed boundary gives every build() call the same separator. This keeps the header from
        // getBodyContentType in step with the bytes from getBody.
        entityBuilder.setBoundary("XXX");
    }

    @Override
    public String getBodyContentType() {
        String contentTypeHeader = entityBuilder.build().getContentType().getValue();
        Log.d(TAG, String.format("ContentType: %s", contentTypeHeader));
        return contentTypeHeader;
    }

    /**
     * @return the built multipart entity as bytes
     * @see com.android.volley.Request#getBody()
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // On IOException, whatever bytes were written so far, possibly none, are still sent.
            entityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
        }

        return bos.toByteArray();
    }
}

/*
 * Builds Volley string requests and bitmap upload requests for the app's server calls, and routes
 * each response or error to an optional ResponseHandler. The endpoint helpers (vote, profile edit,
 * article delete, report) fill a form-parameter map and pass it through the sendStringUtf8Request
 * overloads. Those overloads all end in the five-argument version, which wraps the handler, copies
 * the params onto the request, sets caching and adds the request to the application-wide queue.
 * parseIgnoreCacheHeaders builds a cache entry whose lifetime is fixed locally instead of taken
 * from the response headers. Upload requests are only built and tagged here; the caller must queue
 * them.
 */
package me.thisone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.thisone.app.common.Constants;
import me.thisone.app.model.networks.BitmapUploadRequest;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.StringUtf8Request;
import me.thisone.app.ui.activity.MissCaoApplication;

public class VolleyUtil {

    public static final String TAG = VolleyUtil.class.getSimpleName();

    /**
     * Passes a null handler, so the outcome of the vote is only logged and never reported to the
     * caller.
     */
    public static void sendVoteRequst(String tokenId, String articleId, String selectionId){
        Map<String, String> params = new HashMap<>();
        params.put("token",tokenId);
        params.put("article_id", articleId);
        params.put("selection_id",selectionId);
        sendStringUtf8Request(Request.Method.POST, UrlUtil.getVoteUrl(), params, null);
    }

    /**
     * The token comes from Constants.TOKEN_ID, not from the caller. Blank fields are left out of
     * the request entirely. The profile field is only checked for null, so an empty profile string
     * is still sent.
     */
    public static void sendEditProfileRequest(String nickName, String avatarUrl, String gender,String birthday,String email,String profile, final ResponseHandler handler){

        Map<String, String> params = new HashMap<>();
        params.put("token",Constants.TOKEN_ID);
        if (!StringUtil.isBlank(nickName))
        params.put("nickname",nickName);
        if (!StringUtil.isBlank(avatarUrl))
        params.put("avatar_url",avatarUrl);
        if(!StringUtil.isBlank(gender))
        params.put("gender", gender);
        if (!StringUtil.isBlank(birthday))
        params.put("birthday",birthday);
        if (!StringUtil.isBlank(email))
        params.put("email",email);
        if (profile != null)
        params.put("profile",profile);

        String url = UrlUtil.getUrl("/users/edit");

        sendStringUtf8Request(Request.Method.POST, url, params, handler);
    }

    /**
     * Both listeners log first and then forward to the handler. With a null handler the request
     * still runs, but its result is only logged.
     */
    public static StringUtf8Request generateStringUtf8Request(int httpMethod, final String url, final ResponseHandler handler) {

        return new StringUtf8Request(httpMethod, url, new Response.Listener<String>() {

            @Override
                    public void onResponse(String response) {
                Log.d(TAG, response);
                if (handler != null) {
                    handler.onSuccess(response);
                }

            }
                }, new Response.ErrorListener() {

            @Override
                    public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error Response", error);
                if (handler != null) {
                    handler.onError(error);
                }
            }
                });
    }

    /**
     * Unlike StringUtf8Request, this constructor takes the error listener before the success
     * listener. Caching is turned off, and UPLOAD_TAG is set so that pending uploads can be
     * cancelled together by tag.
     */
    public static BitmapUploadRequest generateBitmapUploadRequest(final String url, List<Bitmap> bitmapList, final ResponseHandler handler) {

        Log.d(TAG, "UPLOAD URL: " + url);

        BitmapUploadRequest uploadRequest = new BitmapUploadRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error Response", error);
                if (handler != null) {
                    handler.onError(error);
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                if (handler != null) {
                    handler.onSuccess(response);
                }
            }
        }, bitmapList);

        uploadRequest.setShouldCache(false);
        uploadRequest.setTag(Constants.UPLOAD_TAG);

        return uploadRequest;
    }

    /**
     * Plain GET with no parameters and no caching.
     */
    public static void sendStringUtf8Request(final String url, final ResponseHandler handler){
        sendStringUtf8Request(Request.Method.GET, url, null, handler);
    }

    public static void sendStringUtf8Request(int httpMethod, final String url, final Map<String, String> params, final ResponseHandler handler){
        sendStringUtf8Request(httpMethod, url, params, handler, false);
    }

    /**
     * A null params map adds no parameters. The shorter overloads always pass shouldCached as
     * false, so only direct callers of this overload can enable caching.
     */
    public static void sendStringUtf8Request(int httpMethod, final String url, final Map<String, String> params, final ResponseHandler handler, boolean shouldCached) {

        Log.d(TAG, "URL: " + url);

        StringUtf8Request stringUtf8Request = generateStringUtf8Request(httpMethod, url, handler);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringUtf8Request.addParam(entry.getKey(), entry.getValue());
            }
        }
        stringUtf8Request.setShouldCache(shouldCached);
        MissCaoApplication.getRequestQueue().add(stringUtf8Request);
    }

    public static void sendDeleteArticleRequest(String articleId,final ResponseHandler handler){
        String url = UrlUtil.getDeleteArticleUrl();
        Map<String, String> params = new HashMap<>();
        params.put("token", Constants.TOKEN_ID);
        params.put("article_id", articleId);
        sendStringUtf8Request(Request.Method.POST, url, params, handler);
    }

    /**
     * Ignores the server's caching headers and sets the lifetime locally. Only Date and ETag are
     * read, and a missing Date leaves serverDate at 0. CACHE_EXPIRE_TIME is 24 × 60,000 =
     * 1,440,000 ms, which is 24 minutes.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        final long MILLS_PER_MINUTE = 60 * 1000;
        final long CACHE_EXPIRE_TIME = 24 * MILLS_PER_MINUTE;  // 设置缓存失效时间

        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        // The added and subtracted 24 minutes cancel out, so softTtl equals now. The entry is
        // therefore stale at once and always triggers a refresh, while ttl keeps it usable for
        // 1,440,000 ms.
        final long softExpire = now + CACHE_EXPIRE_TIME - 24 * MILLS_PER_MINUTE;  // 软过期时间即为当前时间
        final long ttl = now + CACHE_EXPIRE_TIME;
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * The article id, type and content are encoded into the URL by UrlUtil, so the POST carries no
     * form params. Success shows a tip to the user, while failure is only logged.
     */
    public static void sendArticleReport(final Context context,String articleId, int type, String content) {
        final String url = UrlUtil.getReportUrl(articleId, type, content);

        sendStringUtf8Request(Request.Method.POST, url, null, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                TipsUtil.showTips(context, "举报成功");
            }

            @Override
            public void onError(VolleyError ve) {
                Log.e(TAG, "send article report error", ve);
            }
        });
    }
}

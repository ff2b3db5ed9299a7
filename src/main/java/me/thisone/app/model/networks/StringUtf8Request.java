/*
 * A Volley StringRequest that always decodes the body as UTF-8 and can carry form parameters added
 * one at a time. parseNetworkResponse turns the raw bytes into the string passed to the listener,
 * with a cache entry from VolleyUtil. Any failure there becomes a ParseError for the error
 * listener. addParam fills the map that getParams hands to Volley.
 */
package me.thisone.app.model.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import me.thisone.app.util.VolleyUtil;

public class StringUtf8Request extends StringRequest {
	private static final String TAG = StringUtf8Request.class.getSimpleName();

    private Map<String, String> params = new HashMap<>();

    public StringUtf8Request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener );
    }

    public StringUtf8Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener );
    }

    @Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed;
        try {
            // Ignores any charset named in the response headers, unlike StringRequest's default
            // parsing.
            String jsonString = new String(response.data, "UTF-8");
            parsed = Response.success(jsonString, VolleyUtil.parseIgnoreCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (Exception je) {
            parsed = Response.error(new ParseError(je));
        }

        return parsed;
    }

    /**
     * Returns the parameters added with {@link #addParam(String, String)},
     * or the default parameters when none were added.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // With no parameters added, Volley's default is used instead.
        return params == null || params.isEmpty() ? super.getParams() : params;
    }

    /**
     * Uses HashMap put, so a repeated key keeps only its last value.
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

}

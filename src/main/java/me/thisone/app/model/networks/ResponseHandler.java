/*
 * Callback pair for a request: onSuccess receives the body string and onError receives the Volley
 * failure.
 */
package me.thisone.app.model.networks;

import com.android.volley.VolleyError;

public interface ResponseHandler {
    void onSuccess(String response);

    void onError(VolleyError error);
}

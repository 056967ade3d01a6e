/*
 * Sends GET requests as Volley StringRequests and routes the outcome to a RequestCallback or an
 * AsyncTask. The two callback methods share get and differ only in whether the body is decoded.
 * Failures become one of the Const.ErrorCode values plus a user message. The AsyncTask method
 * always executes the task, with the body or with an empty string. send sets the cache flag and
 * queues the request under its tag.
 */
package valbedor.weather.forecast.network;

import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import valbedor.weather.forecast.utility.DebugLog;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;

/**
 * GET requests through the application's Volley queue. Answers of the app's own endpoint are
 * encoded and are handed on decoded (Utils.decodeBase64); other answers are handed on as they
 * came. Results arrive on the main thread. The boolean of each call says whether Volley may cache
 * the answer.
 */
public class VolleyNetworkService {

    /**
     * Decoded path: onSuccess gets Utils.decodeBase64 of the body.
     */
    public void getResponseFromRequestGet(String url, String tag, boolean shouldCache, final RequestCallback callback, final TaskType taskType) {
        get(url, tag, shouldCache, callback, taskType, true);
    }

    /**
     * Raw path, for services whose answers are not encoded: onSuccess gets the body unchanged.
     */
    public void getResponseNoDecodeFromRequestGet(String url, String tag, boolean shouldCache, final RequestCallback callback, final TaskType taskType) {
        get(url, tag, shouldCache, callback, taskType, false);
    }

    /**
     * Executes task with the decoded answer as its only parameter, or with "" when the request
     * fails or the answer cannot be decoded.
     */
    public void getResponseFromRequestGet(String url, String tag, boolean shouldCache, final AsyncTask<Object, ?, ?> task) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null from decoding becomes an empty string, so the task sees the same value as
                // for a failed request.
                String body = Utils.decodeBase64(response);
                task.execute(body == null ? "" : body);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.loge(error);
                // The task runs on failure too, so its doInBackground must treat an empty string
                // as no data.
                task.execute("");
            }
        });
        send(request, tag, shouldCache);
    }

    private void get(String url, String tag, boolean shouldCache, final RequestCallback callback, final TaskType taskType, final boolean decode) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null callback still sends the request; only the result is dropped.
                if (callback != null) {
                    callback.onSuccess(taskType, decode ? Utils.decodeBase64(response) : response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.loge(error);
                if (callback != null) {
                    // The code comes first and the message is chosen from it, so the two always
                    // agree.
                    int code = getErrorCode(error);
                    callback.onFailure(taskType, code, getErrorMessage(code));
                }
            }
        });
        send(request, tag, shouldCache);
    }

    private void send(StringRequest request, String tag, boolean shouldCache) {
        // The cache choice is per request; LocationService asks for caching, so repeated lookups
        // of the same URL may be answered from Volley's cache.
        request.setShouldCache(shouldCache);
        // Queued through the Application, so its onCreate must have run first.
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * NoConnectionError is a NetworkError, so it is tested first. An error of no known kind
     * counts as a network error.
     */
    private static int getErrorCode(VolleyError error) {
        // Example: a NoConnectionError reaches the second test and gets NOCONNECTIONERROR, while a
        // plain NetworkError falls through every test to NETWORKERROR.
        if (error instanceof TimeoutError) {
            return Const.ErrorCode.TIMEOUTERROR;
        } else if (error instanceof NoConnectionError) {
            return Const.ErrorCode.NOCONNECTIONERROR;
        } else if (error instanceof AuthFailureError) {
            return Const.ErrorCode.AUTHFAILUREERROR;
        } else if (error instanceof ServerError) {
            return Const.ErrorCode.SERVERERROR;
        } else if (error instanceof ParseError) {
            return Const.ErrorCode.PARSEERROR;
        }
        return Const.ErrorCode.NETWORKERROR;
    }

    /**
     * Words for the user (HomeFragment shows them in a toast).
     */
    private static String getErrorMessage(int code) {
        switch (code) {
            case Const.ErrorCode.TIMEOUTERROR:
                return "The server took too long to answer.";
            case Const.ErrorCode.NOCONNECTIONERROR:
                return "No connection to the server.";
            case Const.ErrorCode.AUTHFAILUREERROR:
                return "The server refused the request.";
            case Const.ErrorCode.SERVERERROR:
                return "The server failed to answer.";
            case Const.ErrorCode.PARSEERROR:
                return "The server's answer could not be read.";
            // Covers NETWORKERROR and any code not listed.
            default:
                return "Network error.";
        }
    }
}

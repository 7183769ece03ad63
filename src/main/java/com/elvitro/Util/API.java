/*
 * Builds OkHttp requests for the backend and enqueues them on one shared client, so every call
 * returns at once and completes asynchronously. Relative paths get a server prefix from
 * getFullUrl, and GET and DELETE parameters become a query string through attachHttpGetParams.
 * Every request starts from the builder returned by UnityUtil.createOkHttpRequest. Results go to
 * an APICallback, either one passed in or one wrapping a Handler, which turns them into Messages.
 * The instance methods rely on mHttpClient, which only getInstance sets.
 */
package com.elvitro.Util;

import android.net.Uri;
import android.os.Handler;

import com.elvitro.model.PairMode;
import com.elvitro.music.util.ListUtil;
import com.elvitro.unity.UnityUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class API {

    public static final String Server_URL = "https://api.backend.example:2525/v3/";
    public static final String Test_Server_URL = "http://192.168.1.52:22222/v3/";

    /**
     * Shared by all calls, so requests reuse one OkHttp dispatcher and connection pool.
     */
    private OkHttpClient mHttpClient = null;
    /**
     * Defaults to false, which selects the production prefix in getFullUrl.
     */
    private static boolean bUseTestServer;
    private static volatile API mSvInstance = null;

    /**
     * Synchronized, so concurrent first calls still create one instance; connect and read time out
     * after 12 s, write after 15 s.
     */
    public static synchronized API getInstance() {
        if (mSvInstance == null) {
            mSvInstance = new API();
            mSvInstance.mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .readTimeout(12, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return mSvInstance;
    }

    public API() {
    }

    /**
     * The prefix is chosen per call from bUseTestServer, so flipping the flag affects only
     * requests built afterwards. The system property api.server, when set, replaces Server_URL.
     */
    public static String getFullUrl(String url) {
        String fullUrl;
        if (bUseTestServer) {
            fullUrl = Test_Server_URL + url;
        } else {
            fullUrl = System.getProperty("api.server", Server_URL) + url;
        }
        return fullUrl;
    }

    /**
     * Names are appended as given and values URL-encoded. A "?" is always added, so an empty list
     * yields "url?".
     */
    public String attachHttpGetParams(String url, List<PairMode> pairs) {
        // Example: url "user" with pairs [(id,"7"), (q,"a b")] gives "user?id=7&q=a%20b".
        url += "?";
        if (!ListUtil.isEmpty(pairs)) {
            for (int i = 0; i < pairs.size(); i++) {
                PairMode pair = pairs.get(i);
                // The last pair gets no trailing ampersand.
                if (i == pairs.size() - 1) {
                    url += pair.name + "=" + Uri.encode(pair.value);
                } else {
                    url += pair.name + "=" + Uri.encode(pair.value) + "&";
                }
            }
        }

        return url;
    }

    public Request newGetRequest(String url, List<PairMode> pairs) {
        // The tag is the URL before parameters are added, so it is the same whatever the query
        // values are.
        Request.Builder request = UnityUtil.createOkHttpRequest().tag(url);
        // A null list leaves the URL without "?", while an empty list appends a bare "?".
        if (null != pairs) {
            return request.url(attachHttpGetParams(url, pairs)).build();
        } else {
            return request.url(url).build();
        }
    }

    public Request newDeleteRequest(String url, List<PairMode> pairs) {
        // Unlike newGetRequest, no tag is set on this request.
        Request.Builder request = UnityUtil.createOkHttpRequest();
        if (null != pairs) {
            return request.url(attachHttpGetParams(url, pairs)).delete().build();
        } else {
            return request.url(url).delete().build();
        }
    }

    /**
     * Despite the name, this sends a GET to fullUrl exactly as given, with no server prefix.
     */
    public void getFullUrl(String fullUrl, List<PairMode> pairs, Handler handler) {
        final Request request = newGetRequest(fullUrl, pairs);
        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }


    /**
     * The Handler gets one Message per call through an APICallback whose what and arg2 are 0.
     */
    public void post(String url, RequestBody requestBody, final Handler handler) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(getFullUrl(url))
                .post(requestBody)
                .build();

        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }

    public void post(String url, RequestBody requestBody, final Handler handler, boolean useToken) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(getFullUrl(url))
                .post(requestBody)
                .build();

        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }

    /**
     * A null callback is replaced by APICallback(null), which only logs the outcome.
     */
    public void post(String url, RequestBody requestBody, final APICallback callback) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(getFullUrl(url))
                .post(requestBody)
                .build();

        mHttpClient.newCall(request).enqueue(callback != null ? callback : new APICallback(null));
    }

    /**
     * fullUrl is used as is, bypassing getFullUrl.
     */
    public void postFullUrl(String fullUrl, RequestBody requestBody, final APICallback apiCallback) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(fullUrl)
                .post(requestBody)
                .build();
        mHttpClient.newCall(request).enqueue(apiCallback != null ? apiCallback : new APICallback(null));
    }

    public void post(String url, RequestBody requestBody, final APICallback callback, boolean useToken) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(getFullUrl(url))
                .post(requestBody)
                .build();

        mHttpClient.newCall(request).enqueue(callback != null ? callback : new APICallback(null));
    }

    public void postFullUrl(String fullUrl, RequestBody requestBody, final Handler handler) {
        Request request = UnityUtil.createOkHttpRequest()
                .url(fullUrl)
                .post(requestBody)
                .build();

        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }

    /**
     * url is relative; getFullUrl adds the prefix before the parameters are appended.
     */
    public void get(String url, List<PairMode> pairs, final Handler handler) {
        Request request = newGetRequest(getFullUrl(url), pairs);
        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }

    /**
     * apiCallback goes straight to enqueue, with none of the null fallback that post has.
     */
    public void get(String url, List<PairMode> pairs, final APICallback apiCallback) {
        Request request = newGetRequest(getFullUrl(url), pairs);
        mHttpClient.newCall(request).enqueue(apiCallback);
    }


    /**
     * DELETE carries its parameters in the query string, not in a body.
     */
    public void delete(String url, List<PairMode> pairs, final Handler handler) {
        Request request = newDeleteRequest(getFullUrl(url), pairs);
        mHttpClient.newCall(request).enqueue(new APICallback(handler));
    }

    public void delete(String url, List<PairMode> pairs, final APICallback apiCallback) {
        Request request = newDeleteRequest(getFullUrl(url), pairs);
        mHttpClient.newCall(request).enqueue(apiCallback);
    }

}

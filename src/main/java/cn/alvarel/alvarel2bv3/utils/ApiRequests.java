/*
 * Starts OkHttpRequest builders for GET and POST whose URL is the api_base_url string resource, a
 * version prefix and a path joined by plain concatenation.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;

import cn.alvarel.alvarel2bv3.R;

/** Requests to the API: base address (setting api_base_url) + version prefix + path. */
public class ApiRequests {

    public static OkHttpRequest.Builder get(Context context, String prefix, String path) {
        // No separator is added, so the parts must carry their own slashes: base "B/", prefix
        // "v3/" and path "list" give "B/v3/list".
        return new OkHttpRequest.Builder(context.getString(R.string.api_base_url) + prefix + path, "GET");
    }

    public static OkHttpRequest.Builder post(Context context, String prefix, String path) {
        return new OkHttpRequest.Builder(context.getString(R.string.api_base_url) + prefix + path, "POST");
    }
}

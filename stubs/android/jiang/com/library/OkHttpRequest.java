/*
 * Stand-in for the unpublished android.jiang.com.library HTTP helper, written from this app's calls:
 * a request builder over OkHttp whose answer is read as the {"code", "msg", "data"} envelope and
 * handed to the callback on the main thread.
 */
package android.jiang.com.library;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequest {

    public interface Callback {
        void onResponse(ws_ret ret);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;
    private final Object owner;

    private OkHttpRequest(Request request, Object owner) {
        this.request = request;
        this.owner = owner;
    }

    public void execute(final Callback callback) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new ws_ret(-1, "网络连接失败", null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                ws_ret ret;
                try {
                    JsonObject envelope = new JsonParser().parse(body).getAsJsonObject();
                    JsonElement msg = envelope.get("msg");
                    ret = new ws_ret(envelope.get("code").getAsInt(), msg == null || msg.isJsonNull() ? "" : msg.getAsString(), body);
                } catch (RuntimeException e) {
                    ret = new ws_ret(response.code(), "服务器返回错误", null);
                }
                deliver(callback, ret);
            }
        });
    }

    /** Hands the answer on, unless the fragment the request was made with has gone since. */
    private void deliver(final Callback callback, final ws_ret ret) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!(owner instanceof Fragment) || ((Fragment) owner).isAdded()) {
                    callback.onResponse(ret);
                }
            }
        });
    }

    public static class Builder {

        private final HttpUrl.Builder url;
        private final String method;
        private final FormBody.Builder form = new FormBody.Builder();
        private final Request.Builder request = new Request.Builder();
        private Object owner;

        public Builder(String url, String method) {
            this.url = HttpUrl.parse(url).newBuilder();
            this.method = method;
        }

        public Builder addParams(String key, String value) {
            if (value != null) {
                if ("POST".equals(method)) {
                    form.add(key, value);
                } else {
                    url.addQueryParameter(key, value);
                }
            }
            return this;
        }

        public Builder addHeader(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        /** Ties the request to its owner: a fragment gone by the time the answer comes gets no callback. */
        public Builder with(Object owner) {
            this.owner = owner;
            return this;
        }

        public Builder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public OkHttpRequest build() {
            request.url(url.build());
            if ("POST".equals(method)) {
                request.post(form.build());
            }
            return new OkHttpRequest(request.build(), owner);
        }

        public void execute(Callback callback) {
            build().execute(callback);
        }
    }
}

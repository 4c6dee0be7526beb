package cn.alvarel.alvarel2bv3.response;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the server's envelope: success with data goes to onSuccess, parsed into the type argument
 * of the anonymous subclass (the ws_ret itself when that is ws_ret or missing), success without
 * data to onNoData, anything else to onFail; onAfter runs after each of them.
 */
public abstract class NormalCallBack<T> implements OkHttpRequest.Callback {

    public abstract void onSuccess(T data);

    public abstract void onFail(ws_ret error);

    public void onNoData(ws_ret data) {
    }

    public void onAfter() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(ws_ret ret) {
        if (ret.getCode() != 200) {
            onFail(ret);
        } else {
            JsonElement data = new JsonParser().parse(ret.getJson()).getAsJsonObject().get("data");
            if (data == null || data.isJsonNull() || (data.isJsonArray() && data.getAsJsonArray().size() == 0)) {
                onNoData(ret);
            } else {
                Type type = getClass().getGenericSuperclass();
                type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : ws_ret.class;
                onSuccess(type == ws_ret.class ? (T) ret : (T) new Gson().fromJson(ret.getJson(), type));
            }
        }
        onAfter();
    }
}

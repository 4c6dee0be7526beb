/*
 * Sign-in stand-in: the app's own sign-in screen is not rebuilt. This asks the API stand-in for a teacher's record
 * (28/user/login) and caches it as a real sign-in would: response.User under "Login_Info", response.UserInfo under
 * "User_Info". Blocking: call it off the main thread.
 */
package stub.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.CacheHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SignIn {

    public static void signIn(Context ctx, String baseUrl, int teacherId) {
        Request request = new Request.Builder().url(baseUrl + "28/user/login?teacher_id=" + teacherId).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
            if (body.get("code").getAsInt() != 200) throw new IllegalStateException(body.get("msg").getAsString());
            CacheHelper.saveObject(ctx, "Login_Info", new Gson().fromJson(body.get("data"), User.class));
            CacheHelper.saveObject(ctx, "User_Info", new Gson().fromJson(body.get("data"), UserInfo.class));
        } catch (IOException e) {
            throw new IllegalStateException("sign-in failed: " + e.getMessage(), e);
        }
    }
}

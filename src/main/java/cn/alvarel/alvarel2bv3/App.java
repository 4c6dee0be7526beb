/*
 * Keeps the running Application in a static field for code with no context at hand, and
 * initializes Fresco once at process start; getInstance returns null until onCreate has run.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }
}

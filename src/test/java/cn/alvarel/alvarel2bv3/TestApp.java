package cn.alvarel.alvarel2bv3;

import com.facebook.soloader.SoLoader;

/** Robolectric runs this instead of App: Fresco's native loader is put in test mode first. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

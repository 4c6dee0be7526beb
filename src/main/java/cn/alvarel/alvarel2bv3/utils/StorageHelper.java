package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.App;

import java.io.File;

/** The app's storage folder: the external files dir, or the internal files dir when there is none. */
public class StorageHelper {

    private static final StorageHelper INSTANCE = new StorageHelper();

    public static StorageHelper getInstance() {
        return INSTANCE;
    }

    public String getDirPath() {
        File dir = App.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.getInstance().getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

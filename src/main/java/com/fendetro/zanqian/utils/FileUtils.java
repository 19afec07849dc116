package com.fendetro.zanqian.utils;

import android.os.Environment;

import com.fendetro.zanqian.ZQApplication;

import java.io.File;

/**
 * The app's picture folder, where cropped wish pictures are saved before upload.
 */
public class FileUtils {

    public static File getPath() {
        return ZQApplication.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static void deletePic() {
        for (File file : getPath().listFiles()) {
            file.delete();
        }
    }
}

/*
 * Reports and clears Glide's disk cache for the app. getCacheSize adds up the byte lengths of the
 * entries directly inside Glide's default cache folder under the app cache dir. cleanCatchDisk
 * clears that cache on a new thread. Both read ZQApplication.mContext, which must be set before
 * either is called.
 */
package com.fendetro.zanqian.utils.glideutil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.fendetro.zanqian.ZQApplication;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of Glide's disk cache.
 */
public class GlideCacheUtils {
    private static GlideCacheUtils instance = new GlideCacheUtils();

    public static GlideCacheUtils getInstance() {
        return instance;
    }

    /**
     * e.g. "1.25M".
     */
    public String getCacheSize() {
        File dir = new File(ZQApplication.mContext.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        // Divides by 1048576, which is 2^20. For example, 1310720 bytes gives "1.25M". A folder
        // that lists no files gives "0M".
        return new DecimalFormat("0.##").format(size / 1048576.0) + "M";
    }

    /**
     * Glide clears its disk cache only off the main thread.
     */
    public void cleanCatchDisk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(ZQApplication.mContext).clearDiskCache();
            }
        }).start();
    }
}

package com.mivavel.pdd.utils;

import com.mivavel.pdd.BuildConfig;

public class SystemUtils {

    /** Version code of this build, compared with the server's newest release. */
    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}

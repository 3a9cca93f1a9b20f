/*
 * App update download: Builder collects the download URL, the APK file name, the notification title
 * and the roaming flag, and start enqueues one DownloadManager request saving the file as
 * <external files>/Download/<apk file name>. debug logs the request.
 */
package com.mivavel.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * Updater holds no state; every request goes through the nested Builder, whose setters each return
 * the same builder so calls can chain before start.
 */
public class Updater {

    public static class Builder {
        private final Context context;
        private String downloadUrl;
        private String apkFileName;
        private String notificationTitle;
        /**
         * Both flags start false, so a request disallows roaming and logs nothing unless
         * allowedOverRoaming or debug was called.
         */
        private boolean allowedOverRoaming;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setApkFileName(String apkFileName) {
            this.apkFileName = apkFileName;
            return this;
        }

        public Builder setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        public Builder allowedOverRoaming() {
            this.allowedOverRoaming = true;
            return this;
        }

        public Builder debug() {
            this.debug = true;
            return this;
        }

        /**
         * start reads the fields as they are at the call, and each call enqueues a new, separate
         * download; setters called afterwards don't change a request already queued.
         */
        public void start() {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                    .setTitle(notificationTitle)
                    .setAllowedOverRoaming(allowedOverRoaming)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkFileName);
            // The id that enqueue returns is used only in the debug line; the builder keeps no
            // handle to the download, so its progress and completion aren't followed here.
            long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            if (debug) Log.d("Updater", "download " + id + ": " + downloadUrl + " -> " + apkFileName);
        }
    }
}

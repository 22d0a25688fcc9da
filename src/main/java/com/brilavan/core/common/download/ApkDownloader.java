package com.brilavan.core.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.brilavan.core.common.utils.LogUtil;

/**
 * 通过系统 DownloadManager 下载 apk
 */
public class ApkDownloader {
    private static ApkDownloader instance;
    private final Context context;

    private ApkDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApkDownloader getInstance(Context context) {
        if (instance == null) instance = new ApkDownloader(context);
        return instance;
    }

    public long download(Builder builder) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(builder.url))
                .setTitle(builder.title)
                .setDescription(builder.desc)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        LogUtil.i("ApkDownloader", "download " + builder.url + " id=" + id);
        return id;
    }

    public static class Builder {
        private final String url;
        private String title;
        private String desc;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }
    }
}

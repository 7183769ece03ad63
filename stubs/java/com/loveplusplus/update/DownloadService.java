/*
 * Stand-in for the app-update library's download service (com.loveplusplus.update), which can't be
 * had here: downloads the file at url into the app's external files folder, then opens it with an
 * install intent.
 */
package com.loveplusplus.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies the download on a fresh background thread, then posts the install intent to the main
 * looper; an IOException is logged and ends the run with no install started.
 */
public class DownloadService {
    private static final String TAG = "DownloadService";

    public static void GoDownload(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(context.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download " + url, e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    }
                });
            }
        }).start();
    }
}

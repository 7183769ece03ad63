/*
 * Downloads a picture from a URL into a directory on an AsyncTask and reports the saved path to a
 * listener on the main thread. downPic makes sure the directory exists, then downloadPic chooses
 * the file name and copies the stream. The listener is called only when the copy finishes without
 * an IOException.
 */
package com.elvitro.Util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownPicUtil {

    public static void downPic(String url, String path, SavePictureInterface downFinishListener) {
        File appDir = new File(path);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, so the parent path must already exist.
            appDir.mkdir();
        }
        LogG.dv("downPic Dir:" + appDir.getPath());
        LogG.dv("downPic Url:", url);
        downloadPic(appDir.getPath(), url, downFinishListener);
    }


    private static void downloadPic(final String filePathDir, final String url, final SavePictureInterface downFinishListener) {
        //开启一个子线程进行网络请求和文件下载
        new AsyncTask<Void, Void, String>() {
            InputStream is;
            OutputStream out;
            String filePath;

            //子线程开始下载图片
            @Override
            protected String doInBackground(Void... params) {
                // Takes the last segment after splitting on "/"; for ".../img/cat.png" the name is
                // "cat.png".
                String fileName = url.split("/")[url.split("/").length - 1];
                filePath = filePathDir + File.separator + fileName;

                // 文件已存在时加时间戳前缀另存
                File file = new File(filePath);
                if (file.exists()) {
                    LogG.dv("downloadPic__________________________FileExists");
                    // An existing file is not overwritten; the current time in milliseconds is
                    // prepended instead, giving "<millis>cat.png".
                    file = new File(filePathDir + File.separator + System.currentTimeMillis() + fileName);
                }

                try {
                    is = new URL(url).openStream();
                    if (is == null) return null;

                    out = new FileOutputStream(file);

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        out.write(data, 0, count);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Both streams are closed whether or not the copy succeeded; a close failure
                    // is only printed and leaves the result unchanged.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returns the path actually written, which includes any timestamp prefix, rather
                // than filePath.
                return file.getPath();
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                //保存成功
                if (fileName != null) {
                    // Runs on the main thread after doInBackground returns a non-null path.
                    downFinishListener.onSaved(fileName);
                }
            }
        }.execute();
    }

}

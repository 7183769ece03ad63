/*
 * Copies this process's logcat output into a daily file under the app's cache directory on a
 * background thread. getInstance creates one helper, whose constructor chooses the directory and
 * records the process id. start launches a LogDumper and stop asks it to end. The dumper runs the
 * logcat command, reads its output line by line, and appends each line containing the pid, with a
 * date prefix, to Logcat-<date>.log.
 */
package com.elvitro.Util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {
    private static LogcatHelper INSTANCE = null;
    /**
     * Static and overwritten by each init, so the latest init decides where new dumpers write.
     */
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;

    //初始化目录
    public void init(Context context) {
        // External cache is used only when storage is mounted; the two branches use different
        // subfolder names.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 优先保存到SD卡中
            PATH_LOGCAT = context.getExternalCacheDir().getAbsolutePath() + File.separator
                    + "MyAPPLog";
        } else {// SD卡不可用时保存到内部缓存目录

            PATH_LOGCAT = context.getCacheDir().getAbsolutePath() + File.separator
                    + "VSLink";
        }

        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getFileName() {
        // Day-level format, so every run on the same date shares one file; the same string also
        // prefixes each written line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = format.format(new Date(System.currentTimeMillis()));
        return dateTime;
    }

    public static LogcatHelper getInstance(Context context) {
        // Not synchronized; the context is used only on first creation, and later arguments are
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    //開始記錄
    public void start() {
        // start must not be called again without stop in between, because Thread.start on a
        // started thread throws IllegalThreadStateException.
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        mLogDumper.start();
    }

    //停止記錄
    public void stop() {
        if (mLogDumper != null) {
            // The flag is checked only between lines, so the thread may stay blocked in readLine
            // until the next line arrives; clearing the field lets the next start build a fresh
            // dumper.
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            // If the file cannot be opened, out stays null and run reads logcat but writes
            // nothing.
            try {
                // One file per day, appended to by no one else. Opening again on the same day
                // appends to it.
                out = new FileOutputStream(new File(dir, "Logcat-"+getFileName()+".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // logcat   | grep "($PID)" 过滤內容
            cmds = "logcat  | grep \"(" + mPID + ")\"";//按进程号过滤日志
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds); //运行指令
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Keeps any line whose text contains the pid digits.
                    if (out != null && line.contains(mPID)) {
                        out.write((getFileName() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroying the process ends logcat; then the reader and the file are closed, and
                // each close error is only printed.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }


}

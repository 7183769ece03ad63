/*
 * Logging helpers over android.util.Log: di and dv print only while debug is true, and re always
 * prints. One-argument dv prefixes the message with the caller's class, method, file and line,
 * found by walking the current stack past LogG's frames.
 */
package com.elvitro.Util;

import android.text.TextUtils;
import android.util.Log;

public class LogG {

    static boolean debug = Env.DEBUG;
    static String DEBUG_TAG = "LogUtilDebug";
    static String RELEASE_TAG = "LogUtilRelease";

    public static void di(String info) {
        if(debug)Log.i(DEBUG_TAG+"______", info);
    }

    public static void di(String tag, String info) {
        if(debug)Log.i(tag+"______", info);
    }

    public static void dv(String info) {
        if(debug){
            if (!TextUtils.isEmpty(info)) {
                Log.e(DEBUG_TAG + "______", getLineInfo(info));
            } else {
                Log.e(DEBUG_TAG + "______", getLineInfo("输出内容为空"));
            }
        }
    }

    public static void dv(String tag, String info) {
        if(debug)Log.e(tag+"______", info);
    }

    public static void dv(String tag, String log, Exception e) {
        if(debug)Log.e(tag, log, e);
    }

    /**
     * release情况下
     */
    public static void re(String info) {
        // The ternary wraps the concatenation, so only the release tag gets the underscore suffix.
        Log.e(debug ? DEBUG_TAG : RELEASE_TAG+"_______", info);
    }

    private static String getSimpleClassName(String name) {
        int lastIndex = name.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1 and the whole name is kept; "a.b.C$D" becomes "C$D".
        return name.substring(lastIndex + 1);
    }

    private static int getStackOffset(StackTraceElement[] trace) {
        // Skips the first two frames and returns the index just before the first frame outside
        // LogG, or -1 if no such frame exists.
        for (int i = 2; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if(!name.equals(LogG.class.getName())) {
                return i-1;
            }
        }
        return -1;
    }

    public static String getLineInfo(String newMsg) {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        String outInfo = "";
        int stackOffset = getStackOffset(ste);
        int stackSize = 1;
        if(stackOffset+stackSize > ste.length){
            stackSize = ste.length-stackOffset-1;
        }
        for (int s = stackSize; s > 0; s--) {
            // offset+1 is the first frame outside LogG, the caller; with offset -1 it falls to
            // frame 0.
            int position = stackOffset+s;
            if(position<ste.length){
                StackTraceElement e = ste[position];
                outInfo = getSimpleClassName(e.getClassName()) +"."+e.getMethodName()+"  (" + e.getFileName() + ":" + e.getLineNumber() + ") | " + newMsg;
            }
        }
        return outInfo;

    }
}

/*
 * Receives OkHttp results on OkHttp's thread and, when a Handler is set, reposts them as Messages.
 * Each Message takes what and arg2 from the constructor, while arg1 encodes the outcome. Without a
 * Handler, results are only logged.
 */
package com.elvitro.Util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class APICallback implements Callback {
    Handler handler;
    int what = 0;
    int arg = 0;

    public APICallback(Handler handler) {
        this.handler = handler;
    }

    public APICallback(Handler handler, int what, int arg) {
        this.handler = handler;
        this.what = what;
        this.arg = arg;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (handler != null) {
            // arg1 -1 marks a transport failure, with the exception message as obj.
            handler.sendMessage(Message.obtain(handler, what, -1, arg, e.getMessage()));
        } else {
            LogG.dv("API Failure_________"+call.request().url().uri().getPath());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (null != response && response.isSuccessful()) {
            // string() reads the whole body into memory and closes it.
            this.onSuccess(response.body().string());
        } else {
            // Stays -1 when there is no response, the same arg1 that a failure uses.
            int rspCode = -1;
            if( null!=response){
                rspCode = response.code();
                response.close();
            }
            this.onError(rspCode);
        }
    }

    protected void onSuccess(String responseData) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, 0, arg, responseData));
        } else {
            LogG.dv(responseData);
        }
    }

    protected void onError(int errCode) {
        LogG.dv("网络错误:"+errCode);

        if (handler != null) {
            // arg1 holds the HTTP status and obj is null; a success uses arg1 0 instead.
            handler.sendMessage(Message.obtain(handler, what, errCode, arg));
        }
    }
}

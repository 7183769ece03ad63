/*
 * Handler that holds its target only through a WeakReference and forwards each message to the
 * target's WrhHandleMessage, so a pending message does not keep the target reachable.
 */
package com.elvitro.UI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 使用 WeakReference 避免Handler 内存泄漏
 */
public class WeakReferenceHandler<T extends IWeakReferenceHandler> extends Handler {
    public WeakReference<T> outClassWRef;

    public WeakReferenceHandler(Looper looper, T outClass) {
        super(looper);
        this.outClassWRef = new WeakReference<>(outClass);
    }

    public WeakReferenceHandler(T outClass) {
        this.outClassWRef = new WeakReference<>(outClass);
    }

    public void handleMessage(Message msg) {
        // Once the target has been collected, get returns null and the message is dropped
        // silently.
        IWeakReferenceHandler outClass = this.outClassWRef.get();
        if (outClass != null) {
            outClass.WrhHandleMessage(msg);
        }
    }
}

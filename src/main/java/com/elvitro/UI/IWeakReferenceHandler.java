/*
 * Callback contract that WeakReferenceHandler invokes with each message it delivers.
 */
package com.elvitro.UI;

import android.os.Message;

interface IWeakReferenceHandler {
    void WrhHandleMessage(Message message);
}

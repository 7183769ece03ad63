/*
 * Handles Firebase Cloud Messaging callbacks. For an incoming message it logs only the sender, and
 * each non-empty new token is forwarded to the Unity object AndroidCallbackHelper through
 * UnitySendMessage.
 */
package com.elvitro.unity;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessage";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //收到推送的通知
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        //收到推送的消息(一般用户透传)
        Map<String, String> data = remoteMessage.getData();

        //发件方
        Log.e(TAG, remoteMessage.getFrom());


        Log.e(TAG, "=================MyFirebaseMessagingService============================");
    }

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token");
        // Null or empty tokens are dropped without reaching Unity.
        if (TextUtils.isEmpty(token)) return;
        try {
            UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "onPushCallback", token);
        } catch (Exception e) {
            Log.e(TAG, "AndroidCallbackHelper NEW TOKEN");
        }
    }
}

/*
 * Receives a broadcast, tells the Unity activity that the network changed, and then shows a toast
 * for the connection state. The toast is chosen from the active network and the mobile and wifi
 * entries that ConnectivityManager returns.
 */
package com.elvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elvitro.Util.LogG;
import com.elvitro.unity.UnityPlayerActivity;
import com.elvitro.unity.UnityUtil;
import com.jalnovel.android.R;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this log depends on the action. The notification and the toasts below run for
        // whatever intent arrives.
        if(intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            LogG.dv("NetWork change");
        }

        UnityPlayerActivity.netWorkChanged();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Checked first, so with no active network the disconnected toast shows whatever the
        // per-type entries say.
        if(activeNetInfo == null) {
            //当前没可用的网络
            UnityUtil.toastMsgLong(R.string.network_disconnected);
        }else if(wifi != null) {
            // A connected mobile network wins over wifi, so with both up only the mobile toast
            // shows. When the wifi entry is null, neither a toast nor the log appears, even with
            // an active network.
            if(gprs != null && gprs.isConnected()) {
                UnityUtil.toastMsg(R.string.mobile_network_connected);

            }else if(wifi.isConnected()) {
                /**  get WIFI info */
                // The label in brackets is whatever getExtraInfo returns for the wifi network and
                // may be null, which prints as "null".
                UnityUtil.toastMsgLong(context.getString(R.string.wifi_network_connected) +"(" + wifi.getExtraInfo() + ")");
            }

            String log = "mobile:"+(gprs != null && gprs.isConnected()) + "\n wifi:" +wifi.isConnected() + "\n active is" +activeNetInfo.getTypeName() +"   " +activeNetInfo.getSubtypeName();
            LogG.dv(log);
        }
    }
}

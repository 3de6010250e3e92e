// Stand-in for the JPush SDK (not served by any registry here): the receiver base class whose
// callbacks the push host calls (see JPushInterface.deliverCustomMessage). The callbacks the app
// overrides, each doing nothing here.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The host calls the callbacks below directly; no broadcast carries messages here.
    }

    public void onRegister(Context context, String registrationId) {}

    public void onCommandResult(Context context, CmdMessage cmdMessage) {}

    public void onConnected(Context context, boolean isConnected) {}

    public void onMessage(Context context, CustomMessage customMessage) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}
}

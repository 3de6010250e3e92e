// Stand-in for the JPush SDK (not served by any registry here): the service the app subclasses
// (push/PushService) so the SDK has a service in the app's process. Nothing binds to it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

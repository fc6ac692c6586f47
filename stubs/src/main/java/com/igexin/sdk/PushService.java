// Stands in for the Getui push SDK's host service (com.igexin.sdk.PushService), which the app's push service
// may extend. The push connection is not rebuilt: it does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

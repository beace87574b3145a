// Stand-in for Firebase's token-refresh service: a plain Service whose subclasses override onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; the stand-in's token never changes after it is made. */
    public void onTokenRefresh() {
    }

    /** A com.google.firebase.INSTANCE_ID_EVENT start tells the service of its token, then it stops. */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}

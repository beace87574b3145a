// Stand-in for Firebase's token-refresh service: a plain Service whose subclasses override onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; the stand-in's token never changes after it is made. */
    public void onTokenRefresh() {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}

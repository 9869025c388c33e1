// Stand-in for firebase-iid's FirebaseInstanceIdService (gone from the firebase-iid served here):
// a plain Service base whose onTokenRefresh() a subclass may override; it binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /** Called when the instance id token changes; does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

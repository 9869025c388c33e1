// Stand-in for firebase-iid's FirebaseInstanceIdService (gone from the firebase-iid served here):
// a plain Service base; it binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here calls onTokenRefresh, which Firebase invokes when the token changes.
 */
public abstract class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

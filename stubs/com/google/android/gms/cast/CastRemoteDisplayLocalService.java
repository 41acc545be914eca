// Stand-in for the cast remote display service (the cast SDK is not served), with only the two
// members that StopDisplayCallback calls.
package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

public class CastRemoteDisplayLocalService {
    static final String TAG = "CastRemoteDisplay";
    /** The remote display this service drives; null when there is none. */
    Display display;

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$3200(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }
}

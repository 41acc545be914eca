/*
 * Reports the outcome of a stop-remote-display task to the held CastRemoteDisplayLocalService: the
 * message passed to zzdn depends on task.isSuccessful, and access$3200 is then called with null
 * whether or not the stop succeeded.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopDisplayCallback implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;
    
    StopDisplayCallback(CastRemoteDisplayLocalService service){
        this.service = service;
    }
    public void onComplete(Task<Void> task) {
        String str = "remote display stopped";
        if (!task.isSuccessful()) {
            str = "Unable to stop the remote display, result unsuccessful";
        }
        service.zzdn(str);
        CastRemoteDisplayLocalService.access$3200(service, null);
    }
}

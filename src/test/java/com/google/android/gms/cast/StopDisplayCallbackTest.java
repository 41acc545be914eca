/*
 * Checks that StopDisplayCallback, used as the completion listener of a stop task, clears the
 * service's display and logs under the service's TAG whether the stop succeeded. stop() gives a
 * new service the default display, attaches the callback, idles the main looper so the listener
 * runs, and returns the last logged message.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopDisplayCallbackTest {

    private String stop(Task<Void> task) {
        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        service.display = ((DisplayManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        task.addOnCompleteListener(new StopDisplayCallback(service));
        // Listeners on a task that has already completed are posted to the main thread, so idling
        // is needed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.display);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(CastRemoteDisplayLocalService.TAG);
        // The last entry is taken because the log keeps the earlier call's message within the same
        // test.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void stopReportsTheOutcomeAndClearsTheDisplay() {
        // Success and failure both clear the display but log different messages.
        assertEquals("remote display stopped", stop(Tasks.<Void>forResult(null)));
        assertEquals("Unable to stop the remote display, result unsuccessful",
                stop(Tasks.<Void>forException(new Exception("failed"))));
    }
}

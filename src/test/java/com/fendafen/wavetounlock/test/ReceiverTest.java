/*
 * Checks the parts that work outside MainActivity's screen: the boot broadcast restarting
 * maxwellservice from the files the activity saved, DeviceAdminSample keeping the isAdmin flag in
 * the wavetounlock preferences, and SharedPrefManager's stored theme value. Boot is simulated by
 * broadcasting BOOT_COMPLETED and idling the main looper, and the resulting start is read with
 * MainActivityTest.lastStartedService().
 */
package com.fendafen.wavetounlock.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;

import com.fendafen.wavetounlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent bootStartsService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivityTest.lastStartedService();
    }

    @Test
    public void bootStartsTheServiceWithTheSavedSettings() {
        ActivityController<MainActivity> c = MainActivityTest.admin();
        MainActivity a = c.get();
        // Turns on boot, lockunlock, landscape and delay step 4. Destroying the activity saves
        // them, and clearStartedServices drops the activity's own starts, so only the boot start
        // is read.
        a.findViewById(R.id.boot).performClick();
        a.findViewById(R.id.lockunlock).performClick();
        a.findViewById(R.id.switchland).performClick();
        ((SeekBar) a.findViewById(R.id.seek2)).setProgress(4);
        c.pause().stop().destroy();
        shadowOf(app).clearStartedServices();

        Intent s = bootStartsService();
        assertEquals(maxwellservice.class.getName(), s.getComponent().getClassName());
        assertEquals("lockunlock", s.getStringExtra("action"));
        // Step 4 is saved and restored as 1000, at 250 per step.
        assertEquals(1000, s.getIntExtra("delay", -1));
        assertTrue(s.getBooleanExtra("landscape", false));
        // The boot start always asks for the permanent mode.
        assertTrue(s.getBooleanExtra("permanent", false));
    }

    @Test
    public void bootWithoutSavedFilesUsesDefaults() {
        Intent s = bootStartsService();
        // With no saved files, the boot intent still carries every extra, with default values, and
        // permanent is still true.
        assertEquals("", s.getStringExtra("action"));
        assertEquals(0, s.getIntExtra("delay", -1));
        assertFalse(s.getBooleanExtra("landscape", true));
        assertTrue(s.getBooleanExtra("permanent", false));
    }

    @Test
    public void deviceAdminStateDecidesTheDisclosure() {
        MainActivity.DeviceAdminSample admin = new MainActivity.DeviceAdminSample();
        SharedPreferences prefs = app.getSharedPreferences("wavetounlock", Context.MODE_PRIVATE);
        // The enabled broadcast sets isAdmin, so the next activity skips the disclosure. The
        // disabled broadcast clears it again.
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(prefs.getBoolean("isAdmin", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        admin.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(prefs.getBoolean("isAdmin", true));
    }

    @Test
    public void themeValueIsStoredAndReadBack() {
        // Before anything is stored the theme value reads 0. setThemeValue reports success, and
        // the stored value reads back.
        assertEquals(0, SharedPrefManager.getThemeValue(app));
        assertTrue(SharedPrefManager.setThemeValue(2, app));
        assertEquals(2, SharedPrefManager.getThemeValue(app));
    }
}

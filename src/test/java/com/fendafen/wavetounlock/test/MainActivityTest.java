package com.fendafen.wavetounlock.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fendafen.wavetounlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts the screen as it is once the device admin has been enabled. */
    static ActivityController<MainActivity> admin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("wavetounlock", Context.MODE_PRIVATE)
                .edit().putBoolean("isAdmin", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static Intent lastStartedService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) last = i;
        return last;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int icon(MainActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    private String file(String name) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.openFileInput(name)))) {
            return r.readLine();
        }
    }

    @Test
    public void appStartsOnLayoutJWithTheDisclosure() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(app instanceof MyApp);
        assertTrue(a.findViewById(R.id.card2).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

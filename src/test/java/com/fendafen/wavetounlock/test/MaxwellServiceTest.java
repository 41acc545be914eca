/*
 * Runs maxwellservice under Robolectric with a fake proximity sensor and accelerometer, feeds
 * readings to the service's listeners and checks the effects. These are the lock seen through the
 * keyguard, screen wakes counted on the newest wake lock, toasts, foreground notifications, and
 * which listeners stay registered. The action extra of each start intent selects the mode. Some
 * reactions run on the service's timers off the main thread, so await() polls while idling the
 * main looper. Device admin is inactive unless activeAdmin() is called, and a lock attempt without
 * it shows a toast instead.
 */
package com.fendafen.wavetounlock.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MaxwellServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    /**
     * Shadow of the system sensor manager, used to add sensors, send events and inspect which
     * listeners are registered.
     */
    private ShadowSensorManager sensors;
    private Sensor proximity, accelerometer;

    @Before
    public void sensors() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The tests send 0f as a near reading and 5f, this maximum range, as a far one.
        shadowOf(proximity).setMaximumRange(5f);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(proximity);
        sensors.addSensor(accelerometer);
    }

    /**
     * Marks DeviceAdminSample as the active admin, which the service needs before a reading can
     * lock the screen.
     */
    private void activeAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, MainActivity.DeviceAdminSample.class));
    }

    private static Intent intent(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), maxwellservice.class).putExtra("action", action);
    }

    /**
     * Creates the service and delivers the intent once, with flags 0 and start id 1.
     */
    private ServiceController<maxwellservice> start(Intent intent) {
        return Robolectric.buildService(maxwellservice.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds an event with the given values and passes it synchronously to the listeners
     * registered for that sensor.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** Waits for what the service's timers do on their own threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about three seconds), idling the main looper between
        // polls so that posted toasts and callbacks run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void unlockScreen() {
        // Resets the keyguard to unlocked, so the next lock can be seen to happen.
        shadowOf(keyguard).setKeyguardLocked(false);
    }

    private static int wakes() {
        // Counts how many times the newest wake lock has been acquired. A value of 1 after a
        // reading means the service woke the screen once.
        return shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld();
    }

    @Test
    public void startRegistersSensorsAndGoesForegroundAndStopStops() {
        // Takes the start intent from the screen's lock switch, so the service gets exactly the
        // extras MainActivity sends.
        MainActivityTest.admin().get().findViewById(com.fendafen.wavetounlock.R.id.lock).performClick();
        Intent fromScreen = MainActivityTest.lastStartedService();

        maxwellservice s = Robolectric.buildService(maxwellservice.class, fromScreen).create().get();
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
        // is killed.
        assertEquals(Service.START_REDELIVER_INTENT, s.onStartCommand(fromScreen, 0, 1));
        assertTrue(sensors.hasListener(s.shakeListener, accelerometer));
        assertTrue(sensors.hasListener(s.proximityListener, proximity));
        // Lock mode listens for shake and proximity but not tilt. pocketacc, below, swaps to tilt
        // on the accelerometer without a proximity listener.
        assertFalse(sensors.hasListener(s.tiltListener));
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        assertEquals("lock is running", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tap to stop it", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification has id 1, and tapping it opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        s = start(intent("pocketacc")).get();
        assertTrue(sensors.hasListener(s.tiltListener, accelerometer));
        assertFalse(sensors.hasListener(s.proximityListener));
        assertEquals("proximity screen pro is running",
                shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // The paused and not extras leave the notification title unchanged.
        s = start(intent("lock").putExtra("paused", true).putExtra("not", true)).get();
        assertEquals("lock is running", shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        s = start(intent("unlock").putExtra("permanent", false)).get();
        // With permanent set to false, the service starts without a foreground notification.
        assertNull(shadowOf(s).getLastForegroundNotification());

        // An intent carrying stop makes the service stop itself, even though it has no action.
        s.onStartCommand(new Intent().putExtra("stop", true), 0, 2);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void nearReadingActsForEachAction() throws Exception {
        ServiceController<maxwellservice> c = start(intent("lock"));
        send(proximity, 0f);
        // Without admin, a near reading in lock mode only shows this toast.
        await(() -> "No active admin. Please restart app and accept admin policy".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(keyguard.isKeyguardLocked());
        c.withIntent(intent("pocketproximity")).startCommand(0, 2);
        send(proximity, 0f);
        // pocketproximity without admin shows a second toast and does not lock.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(keyguard.isKeyguardLocked());

        activeAdmin();
        c.withIntent(intent("lock").putExtra("delay", 500)).startCommand(0, 2);
        send(proximity, 0f);
        // With delay 500 the lock is not immediate: this assert runs before the timer fires, and
        // await sees the lock later.
        assertFalse(keyguard.isKeyguardLocked());
        await(keyguard::isKeyguardLocked);

        unlockScreen();
        c.withIntent(intent("unlock")).startCommand(0, 2);
        send(proximity, 0f);
        // Unlock mode wakes the screen once, with a wake lock that is released afterwards, and
        // never locks.
        await(() -> wakes() == 1 && !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(keyguard.isKeyguardLocked());

        c.withIntent(intent("lockunlock")).startCommand(0, 3);
        send(proximity, 0f);
        await(keyguard::isKeyguardLocked);
        unlockScreen();
        DisplayManager dm = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // With the default display switched off, the same near reading in lockunlock wakes the
        // screen instead of locking it.
        shadowOf(dm.getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        send(proximity, 0f);
        await(() -> wakes() == 1);
        assertFalse(keyguard.isKeyguardLocked());

        c.withIntent(intent("pocketproximity")).startCommand(0, 4);
        send(proximity, 0f);
        await(keyguard::isKeyguardLocked);
        send(proximity, 5f);
        // pocketproximity locks on a near reading and wakes the screen on the far reading 5f.
        await(() -> wakes() == 1);
    }

    @Test
    public void shakeBeyondTwentyLocksAtMostOnceASecond() throws Exception {
        start(intent("unlock"));
        send(accelerometer, 0f, 0f, 29.5f);
        send(accelerometer, 0f, 0f, 30f);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the two readings, only one produces the no-admin toast, and nothing is locked.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(keyguard.isKeyguardLocked());
        activeAdmin();
        send(accelerometer, 0f, 0f, 30f);
        // Right after that shake, a repeat does nothing even with admin, because shakes are acted
        // on at most once a second. After 1001 ms the same reading locks.
        assertFalse(keyguard.isKeyguardLocked());
        Thread.sleep(1001);
        send(accelerometer, 0f, 0f, 30f);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void upsideDownArmsTheLockUntilAFarReading() throws Exception {
        activeAdmin();
        maxwellservice s = start(intent("pocketacc")).get();
        // An upright reading, with y positive, leaves the proximity lock listener unregistered.
        send(accelerometer, 0f, 9.81f, 0f);
        assertFalse(sensors.hasListener(s.proximityLockListener));
        // A reading with y near -9.8, meaning upside down, registers the proximity lock listener.
        send(accelerometer, -1f, -9.8f, 0f);
        assertTrue(sensors.hasListener(s.proximityLockListener, proximity));
        send(proximity, 0f);
        // A near reading then locks. unregister stays false, so a later upright reading keeps the
        // listener.
        await(() -> keyguard.isKeyguardLocked() && !s.unregister);
        send(accelerometer, 0f, 9.81f, 0f);
        assertTrue(sensors.hasListener(s.proximityLockListener));
        send(proximity, 5f);
        // A far reading wakes the screen and sets unregister, so the next upright reading removes
        // the listener.
        await(() -> wakes() == 1 && s.unregister);
        send(accelerometer, 0f, 9.81f, 0f);
        assertFalse(sensors.hasListener(s.proximityLockListener));
    }

    @Test
    public void landscapeOptionPausesProximityInLandscape() {
        maxwellservice s = start(intent("lock").putExtra("landscape", true)).get();
        // Switching to landscape with the landscape extra drops the proximity listener, and
        // portrait adds it back. Without the extra, landscape changes nothing.
        RuntimeEnvironment.setQualifiers("+land");
        s.onConfigurationChanged(s.getResources().getConfiguration());
        assertFalse(sensors.hasListener(s.proximityListener));
        RuntimeEnvironment.setQualifiers("+port");
        s.onConfigurationChanged(s.getResources().getConfiguration());
        assertTrue(sensors.hasListener(s.proximityListener, proximity));

        s = start(intent("lock")).get();
        RuntimeEnvironment.setQualifiers("+land");
        s.onConfigurationChanged(s.getResources().getConfiguration());
        assertTrue(sensors.hasListener(s.proximityListener, proximity));
    }

    @Test
    public void stoppedServiceLeavesNoListenerBehind() {
        activeAdmin();
        ServiceController<maxwellservice> c = start(intent("pocketacc"));
        // An upside-down reading arms the proximity lock listener before the restart, stop and
        // destroy, so that listener is checked too.
        send(accelerometer, 0f, -9.81f, 0f);
        c.withIntent(intent("pocketacc")).startCommand(0, 2);
        c.withIntent(new Intent().putExtra("stop", true)).startCommand(0, 3).destroy();
        assertTrue(sensors.getListeners().isEmpty());
        // A strong shake sent after destroy reaches no listener and does not lock.
        send(accelerometer, 0f, 0f, 40f);
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void screenReceiverListensWhileTheServiceRuns() {
        ServiceController<maxwellservice> c = start(intent("lock"));
        maxwellservice s = c.get();
        // Both flags are preset to the opposite of what screen-on sets, so the asserts show that
        // the receiver ran.
        s.lockperformed = true;
        s.screen = false;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.screen);
        assertFalse(s.lockperformed);
        c.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // After destroy, the service's screen receiver is no longer registered.
            assertFalse(w.broadcastReceiver == s.screenReceiver);
        }
    }

    @Test
    public void intentsMapsKeysToServiceActions() {
        maxwellservice s = Robolectric.buildService(maxwellservice.class).create().get();
        // An unknown key still yields a PendingIntent, but its intent has no action.
        assertNull(shadowOf(s.intents("other")).getSavedIntent().getStringExtra("action"));
        // Each row lists the key, the expected action extra and the toast text. The pocket key
        // maps to pocketproximity.
        String[][] keys = {{"lock", "lock", "LOCK"}, {"unlock", "unlock", "UNLOCK"},
                {"lockunlock", "lockunlock", "LOCKUNLOCK"}, {"pocket", "pocketproximity", "POCKETPROX"},
                {"pocketacc", "pocketacc", "POCKETACC"}};
        for (String[] k : keys) {
            PendingIntent p = s.intents(k[0]);
            assertTrue(shadowOf(p).isServiceIntent());
            assertEquals(k[1], shadowOf(p).getSavedIntent().getStringExtra("action"));
            assertEquals(k[2], ShadowToast.getTextOfLatestToast());
        }
    }
}

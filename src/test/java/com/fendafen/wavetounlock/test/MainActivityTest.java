/*
 * Drives MainActivity under Robolectric and checks what each control does: the disclosure dialog,
 * the mode switches that exclude each other, the delay bar, the landscape and boot switches, the
 * settings toggle, exit, uninstall and the rating dialog shown on back. Most tests start from
 * admin(), which stores the isAdmin flag before building the activity, so no disclosure dialog
 * appears. Results are read back through shadows: started and stopped service intents, started
 * activities, the latest dialog, component enabled states and the files the activity writes on
 * pause. Dialog clicks are followed by idle() so that delayed main-looper work has run before the
 * asserts.
 */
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

    /**
     * Default shared preferences hold the accepted flag and the per-mode flags such as lock. They
     * are separate from the wavetounlock file that admin() writes.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts the screen as it is once the device admin has been enabled. */
    static ActivityController<MainActivity> admin() {
        // commit() writes synchronously, so the flag is already stored when setup() takes the
        // activity through create, start and resume.
        RuntimeEnvironment.getApplication().getSharedPreferences("wavetounlock", Context.MODE_PRIVATE)
                .edit().putBoolean("isAdmin", true).commit();
        // The returned controller lets a test go on to pause, stop or destroy the same activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Drains the queue of started-service intents and returns the last one, or null when nothing
     * was started since the previous drain. Because draining empties the queue, some tests call
     * this only to clear it, so that the next call sees just the starts that follow.
     */
    static Intent lastStartedService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) last = i;
        return last;
    }

    /**
     * Runs main-looper tasks that fall due within the next two seconds of simulated time, so work
     * posted with a delay after a click has finished before anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the resource id that the fab's current drawable was created from, which tells the
     * settings icon apart from the done icon.
     */
    private static int icon(MainActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the first line of a file in the app's private files directory, where the activity
     * keeps each setting as text. It throws if the file was never written.
     */
    private String file(String name) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.openFileInput(name)))) {
            return r.readLine();
        }
    }

    @Test
    public void appStartsOnTheMainLayoutWithTheDisclosure() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the isAdmin flag, the disclosure dialog shows over card2, and the application
        // object is the manifest's MyApp.
        assertTrue(app instanceof MyApp);
        assertTrue(a.findViewById(R.id.card2).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void disclosureAcceptAsksForAdminDeclineStoresNotAccepted() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The disclosure can't be dismissed with back or an outside tap, so only its buttons close
        // it.
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting starts the system add-device-admin screen for a result, naming
        // DeviceAdminSample and the admindes text as the explanation.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(a, MainActivity.DeviceAdminSample.class),
                ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(a.getString(R.string.admindes), ask.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        // accepted is preset to true, so the assert below shows that declining writes false rather
        // than just leaving the flag unset (the read default there is true).
        prefs().edit().putBoolean("accepted", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(prefs().getBoolean("accepted", true));

        // reset() forgets the last dialog, so the null check sees only what the next admin-enabled
        // start creates.
        ShadowDialog.reset();
        admin();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void huaweiNoticeShowsOnceAndNowhereElse() {
        admin();
        // For the default manufacturer, an admin-enabled start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // setManufacturer changes Build.MANUFACTURER for the rest of this test, so the next start
        // shows the one-time notice.
        ShadowBuild.setManufacturer("HUAWEI");
        admin();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        ShadowDialog.reset();
        admin();
        // A third, new activity shows nothing, so the notice's shown state outlives the activity
        // that displayed it.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachModeUnchecksTheOthersAndStartsItsAction() {
        MainActivity a = admin().get();
        // ids and actions are parallel arrays: clicking ids[i] must start maxwellservice with
        // actions[i]. For example, the pocket switch maps to pocketacc and pocketold maps to
        // pocketproximity.
        int[] ids = {R.id.pocket, R.id.lockunlock, R.id.lock, R.id.pocketold, R.id.unlock};
        String[] actions = {"pocketacc", "lockunlock", "lock", "pocketproximity", "unlock"};
        // unlock and lockunlock show the interstitial on any change of their state.
        boolean[] stillLoaded = {true, false, false, true, false};
        for (int i = 0; i < ids.length; i++) {
            // Marks the interstitial as loaded before each click. A false stillLoaded entry means
            // the click showed it, leaving it not loaded.
            MyApp.mInterstitialAdloading.loadAd(null);
            a.findViewById(ids[i]).performClick();
            // Only the switch just clicked stays checked; every other mode switch is cleared.
            for (int other : ids) {
                assertEquals(other == ids[i], ((CompoundButton) a.findViewById(other)).isChecked());
            }
            Intent s = lastStartedService();
            assertEquals(maxwellservice.class.getName(), s.getComponent().getClassName());
            assertEquals(actions[i], s.getStringExtra("action"));
            assertEquals(stillLoaded[i], MyApp.mInterstitialAdloading.isLoaded());
        }
    }

    @Test
    public void delayGoesOnBothIntentsAndRestartsTheMode() {
        MainActivity a = admin().get();
        a.findViewById(R.id.lock).performClick();
        ((SeekBar) a.findViewById(R.id.seek2)).setProgress(3);
        // Moving the bar restarts the running lock mode with the new delay. Each step adds 250, so
        // progress 3 gives 750.
        Intent s = lastStartedService();
        assertEquals(750, s.getIntExtra("delay", 0));
        assertEquals("lock", s.getStringExtra("action"));
        a.findViewById(R.id.stop).performClick();
        // The stop intent carries the same delay as the start intent.
        assertEquals(750, shadowOf(app).getNextStoppedService().getIntExtra("delay", 0));
    }

    @Test
    public void landscapeSwitchGoesOnBothIntentsAndRestarts() {
        MainActivity a = admin().get();
        a.findViewById(R.id.unlock).performClick();
        // Drains the unlock start, so the next call returns only the restart caused by the
        // landscape switch.
        lastStartedService();
        a.findViewById(R.id.switchland).performClick();
        Intent s = lastStartedService();
        assertTrue(s.getBooleanExtra("landscape", false));
        assertEquals("unlock", s.getStringExtra("action"));
        a.findViewById(R.id.stop).performClick();
        assertTrue(shadowOf(app).getNextStoppedService().getBooleanExtra("landscape", false));
    }

    @Test
    public void bootSwitchTogglesTheReceiverAndResumeReappliesIt() {
        ActivityController<MainActivity> c = admin();
        ComponentName boot = new ComponentName(app, receiver.class);
        PackageManager pm = app.getPackageManager();
        // The boot receiver starts out disabled, and clicking the boot switch enables it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
        c.get().findViewById(R.id.boot).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        c.pause();
        // The receiver is disabled between pause and resume; finding it enabled again shows that
        // resume re-applies the switch state.
        pm.setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        c.resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void fab2BringsTheMainCardAndFabInstead() {
        MainActivity a = admin().get();
        a.findViewById(R.id.fab2).performClick();
        idle();
        // After the fab2 click the interstitial is no longer loaded, and card and fab replace
        // card2 and fab2.
        assertFalse(MyApp.mInterstitialAdloading.isLoaded());
        assertFalse(a.findViewById(R.id.fab2).isShown());
        assertFalse(a.findViewById(R.id.card2).isShown());
        assertTrue(a.findViewById(R.id.card).isShown());
        assertTrue(a.findViewById(R.id.fab).isShown());
    }

    @Test
    public void settingsFabSwapsLayoutsAndIconsAndBackReturns() {
        MainActivity a = admin().get();
        // fab2 is clicked first because fab only becomes visible after it.
        a.findViewById(R.id.fab2).performClick();
        a.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(a.findViewById(R.id.settingslayout).isShown());
        assertFalse(a.findViewById(R.id.mainlayout).isShown());
        // While settings are shown the fab carries the done icon. Back returns to the main layout
        // and the settings icon instead of leaving the activity.
        assertEquals(R.drawable.done, icon(a));
        a.onBackPressed();
        idle();
        assertTrue(a.findViewById(R.id.mainlayout).isShown());
        assertFalse(a.findViewById(R.id.settingslayout).isShown());
        assertEquals(R.drawable.settings, icon(a));
    }

    @Test
    public void exitUnchecksStopsAndFinishesWithModesSavedOff() {
        ActivityController<MainActivity> c = admin();
        MainActivity a = c.get();
        a.findViewById(R.id.lock).performClick();
        a.findViewById(R.id.exit).performClick();
        assertFalse(((CompoundButton) a.findViewById(R.id.lock)).isChecked());
        // Exit stops the service as well as clearing the lock switch.
        assertEquals(maxwellservice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The lock flag is read as false only after pause, stop and destroy, with true as the
        // default, so the cleared state is saved as the activity closes.
        assertFalse(prefs().getBoolean("lock", true));
    }

    @Test
    public void uninstallDropsAdminAndOpensDelete() {
        MainActivity a = admin().get();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(app, MainActivity.DeviceAdminSample.class);
        // Marks the admin active in the shadow, so the click has an admin to remove.
        shadowOf(dpm).setActiveAdmin(adminComponent);
        a.findViewById(R.id.uninstall).performClick();
        assertFalse(dpm.isAdminActive(adminComponent));
        assertFalse(prefs().getBoolean("accepted", true));
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete screen targets this app's own package.
        assertEquals("package:com.fendafen.wavetounlock", delete.getDataString());
    }

    @Test
    public void stateIsSavedOnPauseAndRestoredByANewScreen() throws Exception {
        ActivityController<MainActivity> c = admin();
        MainActivity a = c.get();
        a.findViewById(R.id.pocket).performClick();
        ((SeekBar) a.findViewById(R.id.seek2)).setProgress(2);
        a.findViewById(R.id.switchland).performClick();
        a.findViewById(R.id.fab).performClick();
        c.pause();
        // Pause writes one setting per file as a single text line. Progress 2 is stored as 500.
        assertEquals("pocketacc", file("action"));
        assertEquals("500", file("delay"));
        assertEquals("true", file("permanent"));
        assertEquals("true", file("landscape"));
        c.stop().destroy();
        // Drains the starts made by the first activity, so only the new screen's restart is read
        // below.
        lastStartedService();

        // A new activity, built without saved instance state, restores the switches, the bar and
        // the settings view from those files and restarts the service with them.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CompoundButton) b.findViewById(R.id.pocket)).isChecked());
        assertTrue(((CompoundButton) b.findViewById(R.id.switchland)).isChecked());
        assertEquals(2, ((SeekBar) b.findViewById(R.id.seek2)).getProgress());
        assertTrue(b.findViewById(R.id.settingslayout).getVisibility() == android.view.View.VISIBLE);
        Intent s = lastStartedService();
        assertEquals("pocketacc", s.getStringExtra("action"));
        assertEquals(500, s.getIntExtra("delay", 0));
        assertTrue(s.getBooleanExtra("landscape", false));
    }

    @Test
    public void backOnTheMainViewAsksForARating() {
        MainActivity a = admin().get();
        a.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back on the main view shows CustumDialog_Rate. Rate opens the store page and leaves the
        // activity running, while exit finishes it.
        assertTrue(rate instanceof CustumDialog_Rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.fendafen.wavetounlock", market.getDataString());
        assertFalse(a.isFinishing());
        // A second back is needed because AlertDialog buttons dismiss the dialog.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void timedModeSpinnerSetsTheSecondIntentAndStopStopsIt() {
        MainActivity a = admin().get();
        a.findViewById(R.id.fab2).performClick();
        a.findViewById(R.id.fab).performClick();
        idle();
        a.findViewById(R.id.stop).performClick();
        // Before any spinner choice, stop still stops a service, but its intent has no action
        // extra.
        assertNull(shadowOf(app).getNextStoppedService().getStringExtra("action"));
        ((Spinner) a.findViewById(R.id.actionspinner)).setSelection(4);
        idle();
        a.findViewById(R.id.stop).performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(maxwellservice.class.getName(), stopped.getComponent().getClassName());
        assertEquals("pocketproximity", stopped.getStringExtra("action"));
    }
}

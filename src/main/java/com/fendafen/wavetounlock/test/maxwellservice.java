/*
 * Runs a background service that turns sensor readings into screen lock and screen wake actions.
 * onStartCommand reads the action, delay, landscape, pause and notification extras, then arms the
 * accelerometer shake listener plus either the tilt listener (action pocketacc) or the proximity
 * listener (any other action). The tilt listener in turn arms the proximity lock listener while
 * the device is held upside down. Proximity events act after delay milliseconds on timer threads
 * and call perform or lock directly: they lock through the device policy manager when the admin
 * component is active, wake the screen with a full wake lock, or post to a main-thread handler
 * that toasts that no admin is active. A screen-on receiver is registered in onCreate and removed
 * in onDestroy, which also unregisters the sensors and releases the wake lock.
 */
package com.fendafen.wavetounlock.test;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fendafen.wavetounlock.R;

import java.util.Timer;
import java.util.TimerTask;

public class maxwellservice extends Service {
    private boolean sensorsRegistered;
    boolean autodone = false;
    boolean notstyle;
    boolean expandednot;
    private String action;
    /**
     * Milliseconds each proximity event waits on its own timer before acting; set from the delay
     * extra, 0 when absent.
     */
    private int delay = 0;
    /**
     * When true, onConfigurationChanged stops the proximity listener in landscape and registers it
     * again in any other orientation.
     */
    private boolean land = false;
    private DevicePolicyManager pm;
    ComponentName admin;
    SensorEventListener proximityLockListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Sensor sensoracc;
    Handler mHandler;
    public View view;
    private PowerManager powerManager;
    /**
     * Recreated on each start command; every use pairs acquire with an immediate release, so it is
     * held only momentarily.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set from the pause extra; while true the shake listener, both proximity listeners and
     * perform all do nothing, though the tilt listener still arms and disarms the lock listener.
     */
    boolean ispaused;
    public boolean lockperformed = false;
    public boolean performed = false;
    BroadcastReceiver screenReceiver = new ScreenReceiver();
    public boolean screen = true;
    /**
     * Time in ms of the last shake that caused a lock; accelerometer events within 1000 ms after
     * it are skipped.
     */
    public long lastshaketime;
    boolean trigger = false;
    /**
     * Cleared after the proximity lock listener locks and set again when it reads far; while
     * false, the tilt listener leaves the lock listener registered even after the device is no
     * longer upside down.
     */
    boolean unregister = true;
    ImageView lock, unlock, pocket1, pocketacc,
            lockunlock;
    ImageView img_lock, img_lockunlock, img_pocket, img_pocketacc, img_unlock;

    PendingIntent pendingLock, pendingUnlock, pendingPocket,
            pendingLockUnlock, pendingPocketAcc, contentIntent, pendingAction;
    RemoteViews remoteViews, remoteViews2;
    public Sensor shakesensor;

    /**
     * Filtered to ACTION_SCREEN_ON in onCreate, so it only resets screen and lockperformed when
     * the screen turns on.
     */
    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            screen = true;
            lockperformed = false;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here rather than in onStartCommand, which can run many times per instance;
        // onDestroy unregisters it once.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");

    }

    /**
     * Either tears the service down when the stop extra is true, or rebuilds sensing from the
     * extras, replacing the previous listener setup so the latest start command decides the mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // Names the device admin receiver whose active state gates every lockNow call in this
        // class.
        admin = new ComponentName(this, MainActivity.DeviceAdminSample.class);
        Log.d("serv", "onStartCommand: ");
        if (intent.getStringExtra("TEST") != null) {
            Toast.makeText(maxwellservice.this, "!NULL", Toast.LENGTH_SHORT).show();
            Log.i("TAG", "!NULL");

        }

        //Stop the service
        if (intent.getBooleanExtra("stop", false)) {
            // Drops the foreground notification before stopSelf; onDestroy then does the rest of
            // the cleanup.
            stopForeground(true);

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    (PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP), "WAKELOCK");
            stopSelf();

        } else {

            // notstyle, paused and expandednot only choose which branch notification() takes when
            // it builds the notification.
            notstyle = intent.getBooleanExtra("not", false);
            paused = intent.getBooleanExtra("paused", false);
            expandednot = intent.getBooleanExtra("expandednot", false);
            Log.i("PAUSED", "" + paused);
            Log.i("NOTSTYLE", String.valueOf(notstyle));
            Log.i("EXPANDEDNOT", "" + expandednot);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Its maximum range is the threshold both proximity listeners compare each reading
            // against: below it counts as near, at or above it as far.
            this.sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);

            pm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            //FETCH INTENTS OF APP
            action = intent.getStringExtra("action");
            // Read from the pause extra, separate from the paused extra above; this is the flag
            // that silences the listeners and perform.
            ispaused = intent.getBooleanExtra("pause", false);

            Log.i("TAGGEDD", "" + ispaused);
            // Unregistering before registering keeps repeated start commands from stacking
            // duplicate tilt or proximity listeners, or leaving an armed lock listener behind.
            sensorManager.unregisterListener(tiltListener);
            sensorManager.unregisterListener(proximityListener);
            sensorManager.unregisterListener(proximityLockListener);
            // Reset before re-arming so the flags reflect only the branch chosen below.
            pocket = false;
            notpocket = false;
            // Defaults to true, so a start without the extra posts the foreground notification.
            boolean permanent = intent.getBooleanExtra("permanent", true);


            delay = intent.getIntExtra("delay", 0);
            land = intent.getBooleanExtra("landscape", false);
            // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
            // time, which is what the acquire-then-release pairs below rely on to wake the device.
            wakeLock = powerManager.newWakeLock(
                    (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "WAKELOCK");
            this.sensoracc = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


            // The shake listener is registered in every mode, independently of the tilt or
            // proximity choice below.
            this.shakesensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            sensorManager.registerListener(shakeListener, shakesensor, SensorManager.SENSOR_DELAY_NORMAL);
            proximityLockListener = new ProximityLockListener();

            // The intent must carry the action extra; pocketacc selects tilt sensing and any other
            // value selects the plain proximity listener.
            if (action.equals("pocketacc")) {

                sensorManager.registerListener(tiltListener, this.sensoracc, SensorManager.SENSOR_DELAY_NORMAL);
                tiltRegistered = true;
                pocket = true;

            } else {
                sensorManager.registerListener(proximityListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                proximityRegistered = true;
                notpocket = true;
            }

            // Both branches set the flag, so onDestroy unregisters shake, tilt and both proximity
            // listeners after any start command that got this far.
            if (ispaused) {
                sensorsRegistered = true;

            } else {
                sensorsRegistered = true;
            }

            if (permanent) {
                notification();

            } else {
                stopForeground(true);
            }


        }
        // Bound to the main looper so the toast can be shown when perform runs on a timer thread;
        // sendmessage posts to it whenever no admin is active.
        mHandler = new Handler(Looper.getMainLooper()) {
            /*
             * handlemessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                Toast.makeText(maxwellservice.this, "No active admin. Please restart app and accept admin policy", Toast.LENGTH_LONG).show();

            }

        };
        // START_REDELIVER_INTENT makes the system restart the service with the last delivered
        // intent if it is killed, so the same extras are read again.
        return Service.START_REDELIVER_INTENT;
    }


    /**
     * Locks on a hard shake: gForce is the acceleration magnitude minus standard gravity. Readings
     * (20,15,10) give sqrt(725) ≈ 26.9, minus 9.81 ≈ 17.1, which stays under 20 and is ignored;
     * (25,15,10) give sqrt(950) ≈ 30.8, about 21.0, which locks.
     */
    SensorEventListener shakeListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (!ispaused && sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currTime = System.currentTimeMillis();
                // Checked before the force is computed, so events inside the 1000 ms window are
                // skipped outright; a reading that does not pass 20 leaves lastshaketime
                // unchanged.
                if ((currTime - lastshaketime) > 1000) {
                    Log.i("UMER", "UMER");
                    double gForce = Math.sqrt(Math.pow(sensorEvent.values[0], 2)
                            + Math.pow(sensorEvent.values[1], 2)
                            + Math.pow(sensorEvent.values[2], 2)) - SensorManager.GRAVITY_EARTH;

                    if (gForce > 20) {
                        lastshaketime = currTime;
                        perform("lock");
                    }

                }


            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Posts to mHandler instead of toasting here, because perform can be reached from timer
     * threads that have no looper.
     */
    public void sendmessage() {
        Message completeMessage = mHandler.obtainMessage();

        // Sends the Message to the main-thread handler, which shows the toast.
        completeMessage.sendToTarget();
    }

    /**
     * Maps an action name to an effect: lock locks if the admin is active, unlock briefly acquires
     * the wake lock to turn the screen on, and lockunlock locks or wakes depending on screen
     * state. Any other name does nothing, and every branch is skipped while ispaused.
     */
    public void perform(String actionName) {
        if (!ispaused) {
            if (actionName.equals("lock")) {
                if (pm.isAdminActive(admin))
                    pm.lockNow();
                else sendmessage();

            }

            if (actionName.equals("unlock")) {
                // Acquiring turns the screen on through ACQUIRE_CAUSES_WAKEUP; releasing at once
                // means nothing is held afterwards.
                wakeLock.acquire();
                wakeLock.release();
            }

            if (actionName.equals("lockunlock")) {
                // On API 20 and later each display's state decides: a display that is not off
                // triggers a lock, an off display triggers a wake. With several displays, one call
                // can do both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    DisplayManager dm = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                    for (Display display : dm.getDisplays()) {
                        if (display.getState() != Display.STATE_OFF) {
                            if (pm.isAdminActive(admin))
                                pm.lockNow();
                            else sendmessage();
                        } else if (display.getState() == Display.STATE_OFF) {
                            wakeLock.acquire();
                            wakeLock.release();

                        }
                    }
                } else {
                    // Older releases fall back to the single isScreenOn check for the same
                    // lock-or-wake choice.
                    if (!powerManager.isScreenOn()) {
                        wakeLock.acquire();
                        wakeLock.release();

                    } else {
                        if (pm.isAdminActive(admin))
                            pm.lockNow();
                        else sendmessage();
                    }
                }
            }
        }

    }

    SensorEventListener tiltListener = new TiltListener();

    @Override
    public void onDestroy() {

        stopForeground(true);
        unregisterReceiver(screenReceiver);

        // A single try covers every step, so an exception from one (for example a null field)
        // skips the rest. super.onDestroy still runs. contentIntent, the only one of the pending
        // intents that is ever assigned, is cancelled before the others.
        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (sensorsRegistered) {
                sensorManager.unregisterListener(proximityListener);
                sensorManager.unregisterListener(tiltListener);
                sensorManager.unregisterListener(shakeListener);
                sensorManager.unregisterListener(proximityLockListener);
            }
            contentIntent.cancel();
            pendingLock.cancel();
            pendingUnlock.cancel();
            pendingPocket.cancel();
            pendingLockUnlock.cancel();
            pendingPocketAcc.cancel();
            pendingAction.cancel();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    boolean tiltRegistered, proximityRegistered, proximityLockRegistered;

    /**
     * Only acts when the landscape extra was set: turning to landscape stops proximity sensing,
     * and any other orientation registers the proximity listener again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (land)
                sensorManager.unregisterListener(proximityListener);
        } else {
            if (land) {
                sensorManager.registerListener(proximityListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                proximityRegistered = true;

            }
        }

    }

    boolean paused;


    SensorEventListener proximityListener = new ProximityListener();

    /**
     * Normalizes the accelerometer vector. Inclination is the angle from the device z axis:
     * face-up (0,0,9.81) gives 0° and is ignored, upright (0,9.81,0) gives 90°. Rotation is
     * atan2(x,y): upright portrait gives 0, upside down (0,-9.81,0) gives ±180, and only 146–180
     * either way arms the proximity lock.
     */
    class TiltListener implements SensorEventListener {
        float[] gravity;

        public void onSensorChanged(SensorEvent event) {
            // Cloned so that normalizing does not write into the event's own values array.
            this.gravity = event.values.clone();
            // Normalize the gravity vector
            double gravityDouble = Math.sqrt(this.gravity[0] * this.gravity[0]
                    + this.gravity[1] * this.gravity[1] + this.gravity[2] * this.gravity[2]);
            this.gravity[0] = (float) (this.gravity[0] / gravityDouble);
            this.gravity[1] = (float) (this.gravity[1] / gravityDouble);
            this.gravity[2] = (float) (this.gravity[2] / gravityDouble);
            int inclination = (int) Math.round(Math.toDegrees(Math.acos(this.gravity[2])));

            // Between 25 and 155 degrees the device is tilted well away from flat; face-up or
            // face-down readings outside this range neither register nor unregister anything.
            if (inclination >= 25 && inclination <= 155) {
                int rotation = (int) Math.round(Math.toDegrees(Math.atan2(this.gravity[0], this.gravity[1])));
                if (Math.abs(rotation) > 145 && Math.abs(rotation) <= 180) {


                    // Runs on every upside-down accelerometer event, so registration is repeated
                    // for as long as the device stays upside down.
                    sensorManager.registerListener(proximityLockListener, sensor,
                            SensorManager.SENSOR_DELAY_NORMAL);

                    proximityLockRegistered = true;

                } else {
                    // After the lock listener has locked, unregister is false and it stays armed
                    // until it reads far.
                    if (unregister)
                        sensorManager.unregisterListener(proximityLockListener);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
    boolean pocket, notpocket;

    /**
     * Each event schedules its own Timer, which fires after delay ms, evaluates that event's
     * reading, not the latest one, and then ends its thread.
     */
    class ProximityListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!ispaused) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        // For example, with a sensor whose maximum range is 5, a reading of 0 is
                        // near and 5 is far. For pocketproximity, near locks and far wakes the
                        // screen; any other action runs perform only on near readings.
                        if (event.values[0] < sensor.getMaximumRange()) {
                            if (action.equals("pocketproximity")) {
                                perform("lock");

                            } else {
                                perform(action);

                            }
                        } else if (event.values[0] >= sensor.getMaximumRange()) {
                            if (action.equals("pocketproximity")) {
                                wakeLock.acquire();
                                wakeLock.release();

                            }
                        }
                    }
                }, delay);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    /**
     * Armed by the tilt listener while the device is upside down. After delay ms a near reading
     * locks and clears unregister so the listener stays armed; a far reading wakes the screen and
     * sets unregister so the tilt listener can disarm it again. Like ProximityListener, each event
     * gets its own one-shot Timer.
     */
    class ProximityLockListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!ispaused) {

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        if (event.values[0] < sensor.getMaximumRange()) {
                            if (pm.isAdminActive(admin)) {
                                pm.lockNow();
                                unregister = false;
                            } else sendmessage();

                        } else if (event.values[0] >= sensor.getMaximumRange()) {
                            wakeLock.acquire();
                            wakeLock.release();
                            unregister = true;

                        }
                    }
                }, delay);

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    /**
     * Builds the ongoing notification whose tap opens MainActivity, posts it with id 1, and
     * promotes the service to the foreground with the same id. The title is the action name, or
     * proximity screen pro for both pocket modes.
     */
    public void notification() {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity at the top of the
        // stack instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra("intent", maxwellservice.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so its
        // extras are always fresh; onDestroy cancels this one.
        contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String title = action;
        Intent intent1 = new Intent(this, maxwellservice.class);
        intent1.putExtra("TEST", "TEST");

        PendingIntent.getService(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);


        if (action.equals("pocketproximity") || action.equals("pocketacc"))
            title = "proximity screen pro";

        togglevisibility(action);

        NotificationCompat.Builder n = new NotificationCompat.Builder(
                this);
        Log.i("quirky", "" + paused);
        //EXPANDED NOTIFICATION
        if (!paused && notstyle && expandednot) {
            // Built only when not paused and both notstyle and expandednot are set. Every other
            // case gets the normal notification.
            notif = n
                    .setSmallIcon(R.drawable.launcher)
                    .setContentTitle(
                            title + " is running")
                    .setContentText("tap to stop it").setContentIntent(contentIntent)
                    .setContent(remoteViews2).build();
        }

        //NORMAL NOTIFICATION
        else {
            notif = n
                    .setSmallIcon(R.drawable.launcher)
                    .setContentTitle(
                            title + " is running")
                    .setContentText("tap to stop it").setContentIntent(contentIntent)
                    .setContent(remoteViews2).build();
        }


        // Notification.priority exists only from API 16, hence the version check; minimum priority
        // keeps the notification low in the shade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notif.priority = Notification.PRIORITY_MIN;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notif);


        // Uses the same id 1 as notify, so the foreground notification takes the place of the
        // posted one instead of adding a second.
        startForeground(1, notif);

    }

    Notification notif;


    /**
     * Builds a service start intent whose action extra is one of the names the service checks for,
     * mapping pocket to pocketproximity. Every key shares request code 50 and FLAG_UPDATE_CURRENT,
     * so each call rewrites the extras of one shared pending intent. An unknown key yields an
     * intent with no action extra.
     */
    public PendingIntent intents(String key) {
        Intent intent = new Intent(this, maxwellservice.class);

        switch (key) {
            case "lock": {
                intent.putExtra("action", "lock");
                Toast.makeText(this, "LOCK", Toast.LENGTH_SHORT).show();

                break;
            }
            case "unlock": {
                intent.putExtra("action", "unlock");
                Toast.makeText(this, "UNLOCK", Toast.LENGTH_SHORT).show();

                break;
            }
            case "lockunlock": {
                intent.putExtra("action", "lockunlock");
                Toast.makeText(this, "LOCKUNLOCK", Toast.LENGTH_SHORT).show();

                break;
            }
            case "pocket": {
                intent.putExtra("action", "pocketproximity");
                Toast.makeText(this, "POCKETPROX", Toast.LENGTH_SHORT).show();

                break;
            }
            case "pocketacc": {
                intent.putExtra("action", "pocketacc");
                Toast.makeText(this, "POCKETACC", Toast.LENGTH_SHORT).show();

                break;
            }
        }

        return PendingIntent.getService(this, 50, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public void togglevisibility(String actionName) {

        switch (actionName) {
            case "lock": {

                break;
            }
            case "unlock": {
                break;
            }
            case "lockunlock": {
                break;
            }
            case "pocketproximity": {
                break;
            }
            case "pocketacc": {
                break;
            }
        }

    }
}

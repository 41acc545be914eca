/*
 * Lets the user pick one gesture mode (lock, unlock, lock/unlock, or one of two pocket variants)
 * and sends the choice, a delay and a landscape flag as extras on an Intent to maxwellservice
 * through startService. Checking a radio button unchecks the others, stores its view id in id and
 * calls launch. Later seek bar or landscape changes call launch again with that stored id. onPause
 * saves the widget state to default SharedPreferences and writes the current extras to private
 * files, and onResume restores the widgets, which fires the same listeners again. A nested
 * DeviceAdminReceiver keeps an isAdmin flag in a separate preferences file, and onCreate reads it
 * to decide whether to show the disclosure dialog that leads to adminask.
 */
package com.fendafen.wavetounlock.test;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fendafen.wavetounlock.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that adminask passes to startActivityForResult for the device admin activation
     * screen.
     */
    static final int RESULT_ENABLE = 1;
    /**
     * Name of the private preferences file holding isAdmin. DeviceAdminSample writes the same name
     * as a literal, so the two must stay equal.
     */
    private static final String ANDROID_SHAKETOUNLOCK_PREFS = "wavetounlock";
    BroadcastReceiver broadcastreceiver;
    Button btn_uninstall;
    Handler mHandler;
    RadioButton radiobasic, radiocomplex;
    String type2 = "";
    private boolean help = false;
    /**
     * View id of the last checked mode button, used by the seek bar and landscape listeners. The
     * starting value 150 matches none of the five ids tested in launch, so launch(150) sends an
     * empty action string.
     */
    private int id = 150;
    private boolean isrunning = false;
    private boolean isExit;
    /**
     * serviceintent carries the live mode set by launch. serviceintent2 gets the same delay and
     * landscape extras but its action comes from the spinner; it is used by the alarm helpers and
     * stopclick.
     */
    private Intent serviceintent, serviceintent2;
    private RelativeLayout lone, ltwo;
    private MenuItem helpitem;
    private RadioButton ques, bugs, idea, lock, unlock, pocket, pocketold, lockunlock;
    private SwitchCompat boot;
    private TextView txt1, txt2, txt3;
    private BootstrapButton exitbut, uninstall;
    String maintext = "";
    /**
     * Set by set() after the start alarm is scheduled; AutoCheckListener clears it when it
     * cancels.
     */
    private boolean alarmset;
    private RadioGroup group;
    private ComponentName admin;
    private boolean userclosed;
    private FloatingActionButton fab1, fab2;
    private CardView cardView2, cardView1;
    private SwitchCompat switchland, auto;
    private LinearLayout mainlayout, settingslayout;
    private PendingIntent pendingIntent;
    private SeekBar seekbar;
    private DevicePolicyManager pm;
    /**
     * Action string from the last launch call; savesettings writes it to the "action" file.
     */
    private String selected = "";
    /**
     * Trigger delay in milliseconds, derived from the seek bar progress in Seek.
     */
    private int timeinterval = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Names the nested receiver below. Both adminask and the uninstall button's
        // removeActiveAdmin call use this component.
        admin = new ComponentName(this, DeviceAdminSample.class);


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        LinearLayout adsFreeLayout = findViewById(R.id.ads_free_layout);
        // The layout is hidden on every create, while the ad banner above is always loaded.
        adsFreeLayout.setVisibility(View.GONE);




        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Two stores are used: the default preferences hold UI state and dialog flags, and the
        // named file holds only the isAdmin flag written by DeviceAdminSample.
        SharedPreferences shared2 = getSharedPreferences(ANDROID_SHAKETOUNLOCK_PREFS, Context.MODE_PRIVATE);
        // The disclosure dialog appears on every create until DeviceAdminSample.onEnabled stores
        // isAdmin true. Accept goes through AcceptListener to adminask; decline stores accepted
        // false. Because the dialog is not cancelable, one of the two buttons must be tapped.
        if (!shared2.getBoolean("isAdmin", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Device admin policy disclosure")
                    .setMessage("This app uses the 'Device Administrator permission' specifically the 'BIND_DEVICE_ADMIN' permission to allow the app to lock/turn off the device when wavetounlock sensor is triggered, which is the prime feature of this app.\n\nPlease tap accept so you can enable this on the next page. (If you just updated the app you can tap decline as it is already enabled)\n\nTo remove device admin simply click the uninstall button on the main app page.")
                    .setPositiveButton("accept", new AcceptListener())
                    .setNegativeButton("decline", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences.Editor e = shared.edit();
                            e.putBoolean("accepted", false);
                            e.apply();
                        }
                    }
                    ).setCancelable(false).show();
            // newmode2 is written each time the dialog is shown, not only once.
            SharedPreferences.Editor e = shared.edit();
            e.putBoolean("newmode2", true);
            e.apply();
        }

        final BootstrapButton button = findViewById(R.id.buy_pro);
        boot = findViewById(R.id.boot);
        exitbut = findViewById(R.id.exit);
        uninstall = findViewById(R.id.uninstall);
        txt1 = findViewById(R.id.text1);
        txt2 = findViewById(R.id.text2);
        txt3 = findViewById(R.id.text3);
        lock = findViewById(R.id.lock);
        unlock = findViewById(R.id.unlock);
        lockunlock = findViewById(R.id.lockunlock);
        pocket = findViewById(R.id.pocket);
        pocketold = findViewById(R.id.pocketold);
        fab1 = findViewById(R.id.fab);
        fab2 = findViewById(R.id.fab2);
        cardView2 = findViewById(R.id.card2);
        cardView1 = findViewById(R.id.card);
        mainlayout = findViewById(R.id.mainlayout);
        settingslayout = findViewById(R.id.settingslayout);
        seekbar = findViewById(R.id.seek2);
        switchland = findViewById(R.id.switchland);
        auto = findViewById(R.id.auto);

        // Clears accepted, then deactivates device admin before opening the system uninstall
        // screen. An active device administrator cannot be uninstalled until it is deactivated. pm
        // is assigned later in onCreate, but a click can only arrive after onCreate returns, so it
        // is set by then.
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor e = shared.edit();
                e.putBoolean("accepted", false);
                e.apply();

                pm.removeActiveAdmin(admin);
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.fendafen.wavetounlock"));
                startActivity(intent);

            }

        });


        if (!shared.getBoolean("newmode1", false)) {
            SharedPreferences.Editor e = shared.edit();
            e.putBoolean("newmode1", true);
            e.apply();
        }
        // Shown at most once on devices whose manufacturer string matches. showed is stored right
        // after show(), so the notice will not return even if the app is closed without tapping
        // the button.
        if (!shared.getBoolean("showed", false) && Build.MANUFACTURER.equals("HUAWEI")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Notice Huawei devices").setMessage("It has been detected that you are using a Huawei device.\nPlease add the app in 'protected apps' under your device settings to ensure it does not stop working unexpectedly.\nThis message will not be shown again.").
                    setPositiveButton("got it", new HuaweiNoticeListener()
                    ).setCancelable(false).show();
            SharedPreferences.Editor e = shared.edit();
            e.putBoolean("showed", true);
            e.apply();
        }
        // The receiver component whose enabled state follows the boot switch. It must be set
        // before onResume, which enables or disables it.
        component = new ComponentName(this, receiver.class);
        boot.setOnCheckedChangeListener(new BootCheckListener());
        auto.setOnCheckedChangeListener(new AutoCheckListener());
        ((Spinner) findViewById(R.id.actionspinner)).setOnItemSelectedListener(new ActionSpinnerListener());
        serviceintent = new Intent(this, maxwellservice.class);
        serviceintent2 = new Intent(this, maxwellservice.class);
        // The DevicePolicyManager used by the uninstall button to remove admin.
        pm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Listeners are attached here, before onResume restores the checked states. That way the
        // restore fires them and relaunches the service with the saved mode.
        RadioListeners();


        // Same ordering reason as the radio listeners: the progress restored in onResume reaches
        // onProgressChanged only if the listener already exists and the value actually changes.
        Seek();
        switchland.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag goes on both intents so alarms scheduled with serviceintent2 see the
                // same orientation setting. launch then resends serviceintent with the last chosen
                // mode.
                serviceintent.putExtra("landscape", b);
                serviceintent2.putExtra("landscape", b);
                launch(id);
            }
        });

        exitbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners act only when a button becomes checked, so clearing all five sends
                // nothing to the service. The onPause that follows finish() then saves all five as
                // unchecked.
                lock.setChecked(false);
                unlock.setChecked(false);
                pocket.setChecked(false);
                lockunlock.setChecked(false);
                pocketold.setChecked(false);
                stopService(serviceintent);
                // Only this button and onBackPressed write userclosed.
                userclosed = true;
                finish();
            }
        });


    }


    /**
     * Toggles between the main and settings layouts and swaps the fab icon (settings shows done,
     * main shows settings). Before Honeycomb the icon is swapped at once. Otherwise fab1 is
     * hidden, shrunk to scale 0, and when the scaleX animation ends it gets the new icon, becomes
     * visible and grows back to scale 1 after a 200 ms delay.
     */
    public void fabclick(View view) {

        if (mainlayout.getVisibility() == View.VISIBLE) {

            mainlayout.setVisibility(View.GONE);
            settingslayout.setVisibility(View.VISIBLE);


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                fab1.setImageResource(R.drawable.done);
            else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(fab1, "scaleX", 0f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(fab1, "scaleY", 0f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(anim, anim2);

                // The listener is attached only to the scaleX animator. Both animators run
                // together in the set, so its end marks the end of the shrink.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        fab1.setImageResource(R.drawable.done);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(fab1, "scaleX", 1f);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fab1, "scaleY", 1f);
                        AnimatorSet animSetXY2 = new AnimatorSet();
                        animSetXY2.playTogether(anim, anim2);
                        animSetXY2.setStartDelay(200);
                        animSetXY2.start();
                        fab1.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fab1.setVisibility(View.GONE);
                animSetXY.start();
            }
        } else if (mainlayout.getVisibility() == View.GONE) {
            settingslayout.setVisibility(View.GONE);
            mainlayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                fab1.setImageResource(R.drawable.settings);
            else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(fab1, "scaleX", 0f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(fab1, "scaleY", 0f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(anim, anim2);

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        fab1.setImageResource(R.drawable.settings);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(fab1, "scaleX", 1f);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fab1, "scaleY", 1f);
                        AnimatorSet animSetXY2 = new AnimatorSet();
                        animSetXY2.playTogether(anim, anim2);
                        animSetXY2.setStartDelay(200);
                        animSetXY2.start();
                        fab1.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fab1.setVisibility(View.GONE);
                animSetXY.start();


            }
        }
    }

    /**
     * Each listener acts only on b == true: it unchecks the other four buttons, sends the mode
     * through launch, then records the button's id for later relaunches. Each uncheck fires that
     * button's own listener with false, which does nothing for lock, pocket and pocketold.
     */
    public void RadioListeners() {

        lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                if (b) {
                                                    uncheck(compoundButton.getId());
                                                    launch(compoundButton.getId());
                                                    id = compoundButton.getId();

                                                }
                                            }
                                        }
        );


        unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                              @Override
                                              public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                                                  if (b) {
                                                      uncheck(compoundButton.getId());
                                                      launch(compoundButton.getId());
                                                      id = compoundButton.getId();

                                                  }

                                                  // Runs on every state change of unlock, including
                                                  // being unchecked by another button, and shows the
                                                  // interstitial only if one has finished loading.
                                                  if (MyApp.mInterstitialAdloading.isLoaded()) {
                                                      MyApp.mInterstitialAdloading.show();
                                                  }


                                              }
                                          }
        );


        lockunlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                                      if (b) {
                                                          Log.e("serv", "onCheckedChanged: ");
                                                          uncheck(compoundButton.getId());
                                                          launch(compoundButton.getId());
                                                          id = compoundButton.getId();

                                                      }

                                                      // As with unlock, the interstitial check runs
                                                      // whether the button was checked or unchecked.
                                                      if (MyApp.mInterstitialAdloading.isLoaded()) {
                                                          MyApp.mInterstitialAdloading.show();
                                                      }


                                                  }
                                              }
        );

        pocket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                              @Override
                                              public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                  if (b) {
                                                      uncheck(compoundButton.getId());
                                                      launch(compoundButton.getId());
                                                      id = compoundButton.getId();

                                                  }
                                              }
                                          }
        );

        pocketold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                 @Override
                                                 public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                     if (b) {
                                                         uncheck(compoundButton.getId());
                                                         launch(compoundButton.getId());
                                                         id = compoundButton.getId();

                                                     }
                                                 }
                                             }
        );
    }


    /**
     * Shows a loaded interstitial if there is one, then replaces the second card and fab2 with the
     * first card and fab1. card2 is set INVISIBLE, so it still takes layout space.
     */
    public void fabclick2(View view) {


        if (MyApp.mInterstitialAdloading.isLoaded()) {
            MyApp.mInterstitialAdloading.show();
        }
        fab2.hide();

        cardView2.setVisibility(View.INVISIBLE);
        cardView1.setVisibility(View.VISIBLE);
        fab1.show();
    }

    /**
     * Each progress step adds 250 ms: progress 4 gives timeinterval 1000. The delay goes on both
     * intents, and the service is resent with the last chosen mode.
     */
    public void Seek() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                timeinterval = i * 250;
                serviceintent.putExtra("delay", timeinterval);
                serviceintent2.putExtra("delay", timeinterval);
                launch(id);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Maps a mode button's view id to the action string the service receives. Note that pocket
     * maps to "pocketacc" and pocketold maps to "pocketproximity". Any other id leaves the action
     * empty. Only serviceintent gets the action, and selected keeps a copy for savesettings.
     */
    public void launch(int id) {
        String action = "";
        if (id == R.id.lock) {
            action = "lock";
        }
        if (id == R.id.unlock) {
            action = "unlock";
        }
        if (id == R.id.lockunlock) {
            action = "lockunlock";
        }
        if (id == R.id.pocket) {
            action = "pocketacc";
        }
        if (id == R.id.pocketold) {
            action = "pocketproximity";
        }
        selected = action;
        serviceintent.putExtra("action", action);

        Log.e("serv", "launch: ");

        // startService is called on every change, so the service receives each updated set of
        // extras as a new start request.
        startService(serviceintent);

    }

    /**
     * Makes the five buttons act as one exclusive group, since they are not in a RadioGroup
     * together. Given the id that was just checked, it clears whichever of the other four are
     * checked. An id outside the five changes nothing.
     */
    public void uncheck(int i) {

        if (i == R.id.lock) {
            if (unlock.isChecked()) unlock.setChecked(false);
            if (lockunlock.isChecked()) lockunlock.setChecked(false);
            if (pocket.isChecked()) pocket.setChecked(false);
            if (pocketold.isChecked()) pocketold.setChecked(false);
        }
        if (i == R.id.unlock) {
            if (lock.isChecked()) lock.setChecked(false);
            if (lockunlock.isChecked()) lockunlock.setChecked(false);
            if (pocket.isChecked()) pocket.setChecked(false);
            if (pocketold.isChecked()) pocketold.setChecked(false);
        }
        if (i == R.id.lockunlock) {
            if (unlock.isChecked()) unlock.setChecked(false);
            if (lock.isChecked()) lock.setChecked(false);
            if (pocket.isChecked()) pocket.setChecked(false);
            if (pocketold.isChecked()) pocketold.setChecked(false);
        }
        if (i == R.id.pocket) {
            if (unlock.isChecked()) unlock.setChecked(false);
            if (lockunlock.isChecked()) lockunlock.setChecked(false);
            if (lock.isChecked()) lock.setChecked(false);
            if (pocketold.isChecked()) pocketold.setChecked(false);
        }
        if (i == R.id.pocketold) {
            if (unlock.isChecked()) unlock.setChecked(false);
            if (lockunlock.isChecked()) lockunlock.setChecked(false);
            if (lock.isChecked()) lock.setChecked(false);
            if (pocket.isChecked()) pocket.setChecked(false);
        }
    }


    /**
     * Below code is related to getting device administrator access from device
     */

    public void adminask() {
        // Opens the system screen that asks the user to activate DeviceAdminSample, with the
        // explanation text from R.string.admindes. Activation is reported to
        // DeviceAdminSample.onEnabled, which stores isAdmin.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.admindes));
        startActivityForResult(intent, RESULT_ENABLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Saves every restorable widget state. Layout and help text visibilities are stored as the raw
     * View constants (VISIBLE, GONE and so on), so onResume can pass them straight back to
     * setVisibility. apply() runs before savesettings writes the files.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = shared.edit();

        e.putBoolean("unlock", unlock.isChecked());
        e.putBoolean("lock", lock.isChecked());
        e.putBoolean("lockunlock", lockunlock.isChecked());
        e.putBoolean("pocket", pocket.isChecked());
        e.putBoolean("pocketold", pocketold.isChecked());
        e.putBoolean("las", switchland.isChecked());
        e.putInt("sek", seekbar.getProgress());
        e.putBoolean("auto", auto.isChecked());
        e.putInt("main", mainlayout.getVisibility());
        e.putInt("settings", settingslayout.getVisibility());
        e.putBoolean("boot", boot.isChecked());

        e.putInt("txt1", txt1.getVisibility());
        e.putInt("txt2", txt2.getVisibility());
        e.putInt("txt3", txt3.getVisibility());

        e.putBoolean("help", help);

        e.apply();
        savesettings();
    }

    /**
     * Writes nothing until serviceintent holds at least one extra. Each openFileOutput in
     * MODE_PRIVATE replaces the file's earlier contents. An IOException at any file stops the
     * remaining writes, and the exception is ignored.
     */
    public void savesettings() {
        if (serviceintent.getExtras() != null) {
            try {

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("action", Context.MODE_PRIVATE));
                outputStreamWriter.write(selected);
                outputStreamWriter.close();

                OutputStreamWriter outputStreamWriter1 = new OutputStreamWriter(openFileOutput("delay", Context.MODE_PRIVATE));
                Log.i("DEBUG_BEFORE", "" + timeinterval);
                // Stored as decimal text, for example progress 3 gives "750".
                outputStreamWriter1.write(String.valueOf(timeinterval));
                outputStreamWriter1.close();

                OutputStreamWriter outputStreamWriter2 = new OutputStreamWriter(openFileOutput("permanent", Context.MODE_PRIVATE));
                // Read with a default of true, so the file holds "true" unless the extra was
                // explicitly set to false.
                if (serviceintent.getBooleanExtra("permanent", true)) {
                    outputStreamWriter2.write("true");
                } else {
                    outputStreamWriter2.write("false");
                }
                outputStreamWriter2.close();

                OutputStreamWriter outputStreamWriter3 = new OutputStreamWriter(openFileOutput("landscape", Context.MODE_PRIVATE));
                if (serviceintent.getBooleanExtra("landscape", false)) {
                    outputStreamWriter3.write("true");
                } else {
                    outputStreamWriter3.write("false");
                }
                outputStreamWriter3.close();
            } catch (IOException e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts loading a fresh interstitial, which the unlock, lockunlock and fabclick2 handlers
        // later show if it has loaded.
        MyApp.mInterstitialAdloading.loadAd(new AdRequest.Builder().build());


        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // Restoring a true state fires that button's listener, which calls launch and sets id. The
        // radio buttons are restored before the switch and seek bar, so any relaunch those cause
        // already uses the saved mode.
        unlock.setChecked(shared.getBoolean("unlock", false));
        lock.setChecked(shared.getBoolean("lock", false));
        lockunlock.setChecked(shared.getBoolean("lockunlock", false));
        pocket.setChecked(shared.getBoolean("pocket", false));
        pocketold.setChecked(shared.getBoolean("pocketold", false));
        switchland.setChecked(shared.getBoolean("las", false));
        seekbar.setProgress(shared.getInt("sek", 0));
        auto.setChecked(shared.getBoolean("auto", false));
        // The defaults show the main layout and hide settings on first run, before onPause has
        // stored anything.
        mainlayout.setVisibility(shared.getInt("main", View.VISIBLE));
        settingslayout.setVisibility(shared.getInt("settings", View.GONE));

        // The layout is restored directly without fabclick, so the icon is matched here to
        // whichever layout is now visible.
        if (mainlayout.getVisibility() == View.VISIBLE) {
            fab1.setImageResource(R.drawable.settings);
        } else {
            fab1.setImageResource(R.drawable.done);
        }

        help = shared.getBoolean("help", false);
        txt1.setVisibility(shared.getInt("txt1", View.GONE));
        txt2.setVisibility(shared.getInt("txt2", View.GONE));
        txt3.setVisibility(shared.getInt("txt3", View.GONE));

        // setChecked fires BootCheckListener only when the value changes. The explicit branch
        // below applies the component state even when the restored value equals the current one.
        boot.setChecked(shared.getBoolean("boot", false));

        if (boot.isChecked()) {
            getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

        } else {
            getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }


    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * When settings are open, back simulates a tap on fab1 instead of leaving. On the main layout
     * it shows the rating dialog; super.onBackPressed is not called, so back never finishes the
     * activity here.
     */
    @Override
    public void onBackPressed() {
        if (mainlayout.getVisibility() == View.GONE) {
            fab1.performClick();
        } else {


            userclosed = false;


            CustumDialog_Rate customDialog = new CustumDialog_Rate(MainActivity.this);
            customDialog.show();
        }

    }

    /**
     * Stores whether device admin is active in the same file onCreate reads, so the disclosure
     * dialog stops appearing after activation and returns after deactivation.
     */
    public static class DeviceAdminSample extends DeviceAdminReceiver {

        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
            SharedPreferences shared = context.getSharedPreferences("wavetounlock", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = shared.edit();
            e.putBoolean("isAdmin", true);
            e.apply();
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
            SharedPreferences shared = context.getSharedPreferences("wavetounlock", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = shared.edit();
            e.putBoolean("isAdmin", false);
            e.apply();
        }

    }


    /**
     * Set in onCreate and used by onResume and BootCheckListener to enable or disable the receiver
     * class.
     */
    private ComponentName component;

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Schedules serviceintent2 at the calendar's wall-clock time, waking the device (RTC_WAKEUP).
     * From KitKat, set() may be delivered inexactly, so setExact is used there. Request code 2
     * keeps this PendingIntent separate from setend's, and FLAG_UPDATE_CURRENT replaces the extras
     * of an existing one.
     */
    private void set(Calendar calendar) {
        pendingIntent = PendingIntent.getService(this, 2, serviceintent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        alarmset = true;
    }

    private void setend(Calendar calendar) {
        // The stop extra is added to the shared serviceintent2 itself, so it stays on that intent
        // for any later use.
        serviceintent2.putExtra("stop", true);
        // Request code 3 makes this a different PendingIntent from the start alarm in set(), even
        // though both wrap the same intent.
        pendingIntent = PendingIntent.getService(this, 3, serviceintent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }


    /**
     * stopService matches the service by component, so this stops the same service that launch
     * starts through serviceintent.
     */
    public void stopclick(View view) {


        stopService(serviceintent2);

    }

    class ActionSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Position 0 leaves the action unchanged. Positions 1 to 5 map to action strings; the
            // two pocket actions are in the opposite order from launch's radio mapping (4 is
            // proximity, 5 is acc). Only serviceintent2 gets this action.
            if (position != 0) {
                String action = "";
                if (position == 1) action = "lock";
                if (position == 2) action = "unlock";
                if (position == 3) action = "lockunlock";
                if (position == 4) action = "pocketproximity";
                if (position == 5) action = "pocketacc";
                serviceintent2.putExtra("action", action);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    class BootCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An enabled receiver component can receive broadcasts, and a disabled one cannot.
            // DONT_KILL_APP keeps the app's process running when the setting changes.
            if (isChecked) {
                getPackageManager().setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                getPackageManager().setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    class HuaweiNoticeListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    class DismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }



    class AcceptListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Starts the device admin request; the dialog closes on its own after the button tap.
            adminask();

        }
    }

    class AutoCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // Turning the switch on does nothing here; only turning it off cancels.
            if (b) {
                return;
            }
            // Runs only after set() has scheduled an alarm. Each getService call returns the
            // PendingIntent for that request code and updates its extras. The field ends up
            // holding the request-code-3 intent, which is the one passed to cancel.
            if (alarmset) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                pendingIntent = PendingIntent.getService(MainActivity.this, 2, serviceintent2, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent = PendingIntent.getService(MainActivity.this, 3, serviceintent2, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                alarmset = false;
            }
        }
    }

}

package com.fendafen.wavetounlock.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Shown when back is pressed on the main view: asks the user to rate the app in the store, or
 * closes the activity it was given.
 */
public class CustumDialog_Rate extends AlertDialog {

    public CustumDialog_Rate(final Activity activity) {
        super(activity);
        setTitle("Rate the app");
        setMessage("If the app helps you, please take a moment to rate it.");
        setButton(BUTTON_POSITIVE, "rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.fendafen.wavetounlock")));
            }
        });
        setButton(BUTTON_NEGATIVE, "exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }
}

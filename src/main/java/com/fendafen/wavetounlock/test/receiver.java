/*
 * Handles a broadcast by reading four settings from the private app files action, landscape, delay
 * and permanent, then starts maxwellservice with them as extras. Each file is read whole, with its
 * lines joined without separators. A missing or unreadable file leaves that setting at its
 * default: an empty action, landscape false, delay 0 and permanent true.
 */
package com.fendafen.wavetounlock.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = "";
try {
    InputStream inputStream = context.openFileInput("action");

    if ( inputStream != null ) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String receiveString = "";
        StringBuilder stringBuilder = new StringBuilder();

        // readLine strips line terminators, so a file holding lock followed by a newline yields
        // lock, and content split over two lines, such as lo then ck, also becomes lock.
        while ( (receiveString = bufferedReader.readLine()) != null ) {
            stringBuilder.append(receiveString);
        }

        inputStream.close();
        action = stringBuilder.toString();
    }
}
catch (IOException e) {}





boolean landscape = false;
try {
    InputStream inputStream = context.openFileInput("landscape");

    if ( inputStream != null ) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String receiveString = "";
        StringBuilder stringBuilder = new StringBuilder();

        while ( (receiveString = bufferedReader.readLine()) != null ) {
            stringBuilder.append(receiveString);
        }

        inputStream.close();
        // Only the exact, case-sensitive text true turns landscape on; True or yes leave it false.
        landscape = stringBuilder.toString().equals("true");
    }
}
catch (IOException e) {}


int delay = 0;


        try {
            InputStream inputStream = context.openFileInput("delay");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                String str = stringBuilder.toString();
                Log.i("DEBUG_AFTER", str);
                // Non-numeric text such as 2s fails parsing and leaves delay at 0; the service
                // uses this value as milliseconds for its timers.
                try {
                    delay = Integer.parseInt(str);
                }
                catch (NumberFormatException e) {
                }



            }
        }
        catch (IOException e) {}


        boolean permanent = true;

        try {
            InputStream inputStream = context.openFileInput("permanent");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                // Unlike landscape, this flag defaults to true, so only a file that exists and
                // holds text other than true turns it off.
                permanent = stringBuilder.toString().equals("true");
            }
        }
        catch (IOException e) {
        }

        Toast.makeText(context,""+delay,Toast.LENGTH_SHORT).show();
        Log.i("DEBUG", "onReceive: "+delay);
        Intent service = new Intent(context, maxwellservice.class);
       service.putExtra("landscape",landscape);
        service.putExtra("action",action);
        service.putExtra("delay",delay);
        service.putExtra("permanent",permanent);
        // The service reads these extras in onStartCommand; an empty action still selects its
        // proximity listener, but matches no name in its perform method.
        context.startService(service);
    }
}

package com.samsung.android.gearoplugin.activity.findwearable;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.gearoplugin.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location off the main thread. It posts MSG_FMW_LOCATION_ADDRESS_RES to the
 * given handler with "LocationAddress" and "IsSuccess". As with any AsyncTask, an instance can
 * execute only once.
 */
public class GetAddressTask extends AsyncTask<Location, Void, String> {

    private static String TAG = GetAddressTask.class.getSimpleName();
    private Handler mhandler = null;
    /**
     * This is filled in doInBackground and sent in onPostExecute. IsSuccess stays true when no
     * address is found, and the null result then produces the failure dialog.
     */
    private Bundle data = new Bundle();
    Context mContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public GetAddressTask(Context context, Handler mSetupHandler) {
        mContext = context;
        mhandler = mSetupHandler;
    }

    /**
     * Get a Geocoder instance, look up the address for the latitude and
     * longitude, and return it
     *
     * @return the address of the location, null if no address was found, or
     *         an error message
     */
    @Override
    protected String doInBackground(Location... params) {
        // The thread is renamed for the task and set back to "AST:PLG" on every return path.
        Thread.currentThread().setName("AST:PLG:GetAddressTask");
        Locale currentLocale = mContext.getResources().getConfiguration().locale;
        Geocoder geocoder = new Geocoder(mContext, currentLocale);
        // Get the current location from the input parameter list
        Location loc = params[0];
        // Create a list to contain the result address
        List<Address> addresses = null;
        try {
            /*
             * Return 1 address.
             */
             Log.e(TAG, "GeoCoder is present ..? " + Geocoder.isPresent());
             addresses = geocoder.getFromLocation(loc.getLatitude(),
                    loc.getLongitude(), 1);
            data.putBoolean("IsSuccess", true);
             Log.d(TAG, "tester.. adresses is " + addresses);
        } catch (IOException e1) {
             Log.e(TAG, "IO Exception in getFromLocation()");
            e1.printStackTrace();
            data.putBoolean("IsSuccess", false);
            Thread.currentThread().setName("AST:PLG");
            // These error strings travel as LocationAddress with IsSuccess false. The caller shows
            // the failure dialog, not the text.
            return ("IO Exception trying to get address");
        } catch (IllegalArgumentException e2) {
            // Error message to post in the log
            String errorString = "" + " Exception. Illegal arguments "
                    + Double.toString(loc.getLatitude()) + " , "
                    + Double.toString(loc.getLongitude())
                    + " passed to address service";
            Log.e(TAG, errorString);
            e2.printStackTrace();
            data.putBoolean("IsSuccess", false);
            Thread.currentThread().setName("AST:PLG");
            return errorString;
        }
        // If the reverse geocode returned an address
        if (addresses != null && addresses.size() > 0) {
            // Get the first address
            Address address = addresses.get(0);
            // Join all address lines with spaces
            StringBuilder buf = new StringBuilder();
            // Address lines are joined with single spaces, so lines "A" and "B" become "A B". With
            // no lines the index is -1, the loop is skipped, and the result is an empty string.
            for(int i=0; i<=address.getMaxAddressLineIndex(); i++)
            {
                buf.append(address.getAddressLine(i));
                if (i != address.getMaxAddressLineIndex())
                    buf.append(" ");
            }
            String displayAddress = buf.toString();
            Log.d(TAG, "tester::displayAddress is " +displayAddress);
            // Replaces one fixed Korean word followed by a space with another. The contains check
            // only skips the replace when the word is absent.
            if (displayAddress.contains("남한 ")) {
                displayAddress = displayAddress.replace("남한 ", "대한민국 ");
            }
            Thread.currentThread().setName("AST:PLG");
            return displayAddress;
        } else {
            Thread.currentThread().setName("AST:PLG");
            return null;
        }
    }

    // send the address to the handler
    @Override
    protected void onPostExecute(String address) {
        Message msg = new Message();
        msg.what = FindMyWearableLocation.MSG_FMW_LOCATION_ADDRESS_RES;
        data.putString("LocationAddress", address);
        msg.setData(data);
        // onPostExecute runs on the main thread. The message is then handled on the handler's own
        // looper.
        mhandler.sendMessage(msg);
        Log.e(TAG, "onPostExecute finished");
    }
}

/*
 * Fetches a current pressure reading for a latitude and longitude from one of two HTTPS weather
 * services on a background thread and hands the result to a Callback. A caller constructs the task
 * with its callback, then executes it with three arguments in order: an Integer service type
 * matched against LocationMonitor's PSERVICE constants, a Double latitude and a Double longitude.
 * doInBackground picks doWeatherNews or doAccuWeather and turns any failure into a numeric status.
 * onPostExecute then passes the two-element array to the callback on the main thread.
 */
package com.samsung.exercise.gearO;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PressureTask extends AsyncTask<Object, Void, Float[]> {

    /**
     * In milliseconds, set as both the connect and the read timeout on every connection. The
     * AccuWeather path opens two connections, so it can wait twice as long.
     */
    private static final int ALTITUDE_TASK_TIMEOUT  = 1500;

    /**
     * The servers are the ones the request URLs below name; a setting (system property) may point
     * one at another server, e.g. a stand-in on this machine for a run or a test: the URL keeps its
     * path and query and takes the setting's scheme, host and port.
     */
    private static URL atServer(URL url, String setting) throws MalformedURLException {
        String server = System.getProperty(setting);
        return server == null ? url : new URL(server + url.getFile());
    }

    /**
     * Index 0 of the array is a status code and index 1 the pressure, which is meaningful only
     * when index 0 is 0.
     */
    public interface Callback {
        public void onResult(Float[] basePressure);
    }

    private Callback mCallback    = null;

    public PressureTask(Callback callback) {
        this.mCallback = callback;
    }


    @Override
    protected Float[] doInBackground(Object... params) {
        // On success index 0 stays 0, and on failure index 1 stays 0. For example, a reading of
        // 1013.2 gives {0, 1013.2}, and a read timeout gives {3, 0}.
        Float[] basePressure = { 0.0f, 0.0f };

        // The catch order matters: MalformedURLException and SocketTimeoutException are
        // IOExceptions, so listing IOException first would fold codes 2 and 3 into 4.
        try {
            int pserviceType = (Integer)params[0];
            double lat       = (Double)params[1];
            double lng       = (Double)params[2];

            if (pserviceType == LocationMonitor.PSERVICE_WEATHERNEWS) {
                basePressure[1] = doWeatherNews(lat, lng);
            }
            else if (pserviceType == LocationMonitor.PSERVICE_ACCUWEATHER) {
                basePressure[1] = doAccuWeather(lat, lng);
            }
            else {
                // Status 1 means the type matched neither constant, so no request is made.
                basePressure[0] = 1.0f;
            }
        }
        catch (MalformedURLException e) {
            basePressure[0] = 2.0f;
        }
        catch (SocketTimeoutException e) {
            basePressure[0] = 3.0f;
        }
        catch (IOException e) {
            // Code 4 also covers a non-200 response, since both fetchers then throw IOException
            // themselves.
            basePressure[0] = 4.0f;
        }
        catch (XmlPullParserException | JSONException e) {
            basePressure[0] = 5.0f;
        }
        catch (InvalidResultException e) {
            basePressure[0] = 6.0f;
        }
        catch (Exception e) {
            // Code 7 catches everything else, such as a wrong argument type or count, or press
            // text that parseFloat cannot read.
            basePressure[0] = 7.0f;
        }

        return basePressure;
    }

    /**
     * Makes one GET and scans the XML for the first press element, whose text is the result. It
     * returns only a value in (0, 1500] and never returns null; on any other outcome it throws.
     */
    private Float doWeatherNews(double lat, double lng) throws MalformedURLException, IOException, XmlPullParserException, IllegalArgumentException, Exception {

        Float basePressure = null;

        URL url = new URL("https://galaxy.wni.com/api/weather.cgi?lat=" + lat + "&lon=" + lng);
        url = atServer(url, "exercise.pressure.weathernews.url");
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        if (conn != null) {
            // Initialising with all nulls makes the context use the default key managers, trust
            // managers and random source.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            conn.setSSLSocketFactory(context.getSocketFactory());
            conn.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
            conn.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.connect();


            // Any status other than 200 skips parsing and leaves basePressure null, so the final
            // check throws.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {


                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {

                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(br);
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName = xpp.getName();
                            if( tagName.equals("press") ) {
                                eventType = xpp.next();
                                String strValue = xpp.getText();
                                basePressure = Float.parseFloat(strValue);
                                // Rejects readings outside (0, 1500]. For example, 0 or 1600 raise
                                // InvalidResultException (status 6), while 1013.2 passes.
                                if (basePressure <= 0.0f || basePressure > 1500.0f) {
                                    throw new InvalidResultException();
                                }
                                // Ends the loop, so only the first press element is used and the
                                // rest of the document is not read.
                                eventType = XmlPullParser.END_DOCUMENT;
                            }
                            else {
                                eventType = xpp.next();
                            }
                            break;
                        }

                        default: {
                            eventType = xpp.next();
                            break;
                        }
                    }
                }

                } finally {
                    // Closes the reader even when parsing throws.
                    br.close();
                }
            }
        }

        if (basePressure == null) {
            throw new IOException("conn is null or NOK");
        }

        return basePressure;
    }

    /**
     * Needs two requests in order: the first maps the coordinates to a location key, and the
     * second fetches current conditions for that key. A non-200 first response leaves key null and
     * stops with status 6 before the second request.
     */
    private Float doAccuWeather(double lat, double lng) throws MalformedURLException, IOException, IllegalArgumentException, Exception {

        Float basePressure = null;

        String key = null;
        URL url4Key = new URL("https://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=" + lat + "," + lng + "&apikey=YOUR_API_KEY&language=en");
        url4Key = atServer(url4Key, "exercise.pressure.accuweather.url");
        HttpsURLConnection conn4Key = (HttpsURLConnection) url4Key.openConnection();
        if (conn4Key != null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            conn4Key.setSSLSocketFactory(context.getSocketFactory());
            conn4Key.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
            conn4Key.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
            conn4Key.setUseCaches(false);
            conn4Key.setInstanceFollowRedirects(true);
            conn4Key.connect();


            if (conn4Key.getResponseCode() == HttpsURLConnection.HTTP_OK) {


                String jsonText = new String();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn4Key.getInputStream()));
                try {
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    jsonText += line;
                }


                } finally {
                    br.close();
                }

                JSONObject jObj = new JSONObject(jsonText);
                // Throws JSONException (status 5) if the response has no Key.
                key = jObj.getString("Key");
            }
        }

        if (key == null) {
            throw new InvalidResultException();
        }

        URL url4Pressure = new URL("https://api.accuweather.com/currentconditions/v1/" + key + ".json?apikey=YOUR_API_KEY&language=en&details=true&getPhotos=false&metric=true");
        url4Pressure = atServer(url4Pressure, "exercise.pressure.accuweather.url");
        HttpsURLConnection conn4Pressure = (HttpsURLConnection) url4Pressure.openConnection();
        if (conn4Pressure != null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            conn4Pressure.setSSLSocketFactory(context.getSocketFactory());
            conn4Pressure.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
            conn4Pressure.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
            conn4Pressure.setUseCaches(false);
            conn4Pressure.setInstanceFollowRedirects(true);
            conn4Pressure.connect();


            if (conn4Pressure.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                String jsonText = new String();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn4Pressure.getInputStream()));
                try {

                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    jsonText += line;
                }


                } finally {
                    br.close();
                }

                JSONArray jArray = new JSONArray(jsonText);
                // Only the first conditions entry is read, and an empty array throws
                // JSONException.
                JSONObject jObj = jArray.getJSONObject(0);
                double value = jObj.getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value");
                basePressure = (float)value;

                if (basePressure <= 0.0f || basePressure > 1500.0f) {
                    throw new InvalidResultException();
                }
            }
        }

        if (basePressure == null) {
            throw new IOException("conn is null or NOK");
        }

        return basePressure;
    }

    @Override
    protected void onPostExecute(Float[] basePressure) {

        mCallback.onResult(basePressure);
    }

    /**
     * Marks a response that gave no usable key or an out-of-range pressure, which doInBackground
     * reports as status 6.
     */
    private class InvalidResultException extends Exception {

        private static final long serialVersionUID = -8328344753505925920L;
    }
}

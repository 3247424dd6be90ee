/*
 * Fetches the ground elevation of one coordinate: builds a GET URL with the static key, reads the
 * whole reply as text, parses it as JSON and returns the first result's elevation. Network, parse
 * and status failures all surface as IllegalStateException.
 */
package com.cynorix.arneocv.feature.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElevationAPI {

    private static final String URL = "https://maps.googleapis.com" +
            "/maps/api/elevation/json";

    /**
     * Read each time a URL is built, so setApiKey must run before getElevation.
     */
    private static String API_KEY;

    public static void setApiKey(String apiKey) {
        API_KEY = apiKey;
    }

    public static double getElevation(double lat, double lng) {
        String elevationApi = URL;
        elevationApi += "?locations=" + lat + "," + lng;

        elevationApi += "&";

        elevationApi += "key=" + API_KEY;

        try {
            JSONObject result = get(new URL(elevationApi));

            // A reply that parses but lacks status OK is rejected. An empty results array makes
            // getJSONObject(0) throw, and that error is wrapped as well.
            if(!result.getString("status").equals("OK"))
                throw new IllegalStateException();

            JSONArray res = result.getJSONArray("results");

            return res.getJSONObject(0).getDouble("elevation");

        } catch (MalformedURLException|JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject get(URL url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            return new JSONObject(streamToString(c.getInputStream()));
        } catch (IOException|JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (c != null) c.disconnect();
        }
    }

    private static String streamToString(InputStream is) throws IOException {
        String ret = "", line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        // readLine drops line breaks, so the lines are joined with no separator.
        while ((line = br.readLine()) != null) {
            ret += line;
        }
        br.close();

        return ret;
    }

}

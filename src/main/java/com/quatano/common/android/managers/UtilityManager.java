package com.quatano.common.android.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public final class UtilityManager {

    private static final String TAG = "Utility Manager";

    /**
     * A Constructor with private access
     */
    private UtilityManager() {
        // Make constructor private
    }

    /**
     *
     * Checks whether the string is null or empty
     *
     * @param value
     *            The string to check
     * @return True if it is null or empty
     */
    public static boolean isNullOrEmptyString(String value) {
        // A string holding only spaces is not treated as empty.
        return value == null || value.equals("");
    }

    /**
     * A json obj variable have a json
     *
     * @param jsonData
     *            The json object to look in
     * @param varName
     *            The key to look for
     * @return True if it has a data
     */
    public static boolean isValidJSON(JSONObject jsonData, String varName) {
        // The key must be present and hold a non-JSON-null value; an empty key is rejected before
        // the object is queried.
        return !isNullOrEmptyString(varName) && jsonData.has(varName) && !jsonData.isNull(varName);
    }

    /**
     *
     * Get a Bitmap from a URL
     *
     * @param src
     *            Address that we will be using to get the Bitmap
     *
     * @return Bitmap. If it's a invalid URL it will return null
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bmp = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // A malformed URL raises an IOException subclass, so it is logged and null is
            // returned.
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            // Decoding returns null when the stream is not a readable image, so callers must
            // handle null even without an exception.
            bmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(TAG, String.format("Can't download bitmap from url %s", src));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bmp;
    }

    /**
     * Convert String to boolean
     *
     * @param argument to convert
     *
     * @return true if the string is true, TRUE etc
     */
    public static boolean convertStringArgument(String argument) {
        // safety check
        if(TextUtils.isEmpty(argument))
            return false;

        // Only these four spellings count as true; values such as "yes" or "tRue" return false.
        switch (argument) {
            // String Booleans check
            case "true":
            case "TRUE":
            case "True":
            case "1":
                return true;

            default:
                return false;
        }
    }
}

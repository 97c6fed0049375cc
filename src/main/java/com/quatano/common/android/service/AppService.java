/*
 * Sends one HTTP request on a background thread and tells an IAppServiceResponse whether the
 * server answered 200. Callers pass the URL, then optionally a method and a form-encoded body, to
 * execute. doInBackground builds the request and wraps either the outcome or any IOException in an
 * AsyncTaskResult. onPostExecute turns that into a success or exception callback.
 */
package com.quatano.common.android.service;

import android.os.AsyncTask;
import android.util.Log;

import com.quatano.common.android.managers.UtilityManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppService extends AsyncTask<String, Void, AsyncTaskResult<Boolean>>
{
    private static final String TAG = "Application Service";

    /**
     * Optional listener; when null the request still runs but its outcome is dropped.
     */
    public IAppServiceResponse serviceResponse = null;
    public AppService() { }
    public AppService(IAppServiceResponse serviceResponse) { this.serviceResponse = serviceResponse; }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(String... args)
    {
        int responseCode;
        boolean doOutput = false;

        // A missing or empty URL skips the request entirely.
        if (args.length == 0 || UtilityManager.isNullOrEmptyString(args[0]))
            return null;

        String method = "GET";
        // Any casing of "post" in the second argument selects POST, e.g. "Post"; every other value
        // keeps GET.
        if (args.length >= 2 && args[1].toLowerCase().equals("post"))
        {
            method = "POST";
            doOutput = true;
        }

        String postParameters = null;
        if (args.length >= 3)
            postParameters = args[2];

        try
        {
            String urlPath = args[0];
            Log.i(TAG, String.format("Call to URL: %s", urlPath));
            URL url = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            // Both limits are in milliseconds, so connecting and reading each give up after 15
            // seconds with an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);

            if (doOutput)
                connection.setDoOutput(true);

            if (postParameters != null)
            {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setRequestProperty("Accept", "application/json");
                // The same parameters are sent both in this header and as the request body written
                // below.
                connection.setRequestProperty("parameters", postParameters);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postParameters);
                writer.close();
                os.close();
            }

            connection.connect();

            responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, yields
            // false.
            if (responseCode == HttpURLConnection.HTTP_OK)
                return new AsyncTaskResult<Boolean>(true);
            else
                return new AsyncTaskResult<Boolean>(false);
        }
        catch (IOException ioe) { return new AsyncTaskResult<Boolean>(ioe); }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Boolean> result)
    {
        // Without a URL there was no request, and so nothing to report.
        if (serviceResponse != null && result != null)
        {
            if (result.getError() != null)
                serviceResponse.onServiceException(result.getError());
            else
            {
                // A non-200 status carries no exception of its own, so a bare ConnectException is
                // reported instead.
                if (result.getResult())
                    serviceResponse.onAppServiceLoaded();
                else
                    serviceResponse.onServiceException(new ConnectException());
            }
        }
    }
}

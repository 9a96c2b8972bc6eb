/*
 * Sends a device token to a fixed web service on a background thread. execute(token) leads to
 * doInBackground, which calls uploadToken. uploadToken posts the app id and the token as a form,
 * stores the HTTP status, and parses the response body into a JSONObject. Results are kept only in
 * the fields, and the task's return value is always null.
 */
package com.telletor.redcamera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telletor.redcamera.config.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenUploader extends AsyncTask {

    private String uploadUrl = "https://api.example/webix/service/storeGCM/sample_developer";

    Context context;

    /**
     * Set by uploadToken; each keeps its earlier value when the request or the parsing fails.
     */
    JSONObject responseJson;
    int statusCode;
    InputStream responseStream;

    public TokenUploader(Context context) {
        this.context = context;
    }

    protected Void uploadToken(String... params) {
        // Only the first parameter is used, and at least one is required.
        String token = params[0];
        Log.i("Token", token);


        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(uploadUrl);
        HttpResponse httpResponse;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id",
                    "" + AppConfig.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", token));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpResponse = httpClient.execute(httpPost);
            statusCode = httpResponse.getStatusLine().getStatusCode();

        } catch (Exception e) {
            // A failed request is logged and ends the upload before any response is read.
            Log.e("Fail 1", e.toString());
            return null;
        }

        try {

            responseStream = httpResponse.getEntity().getContent();
            // The body is decoded as ISO-8859-1 and read line by line with the line breaks
            // dropped, so the JSON text is the lines joined together.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

            StringBuilder builder = new StringBuilder();

            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
                System.out.println(builder);
            }

            responseStream.close();
            // A read or parse failure falls into the empty catch and leaves responseJson as it
            // was.
            responseJson = new JSONObject(builder.toString());

        } catch (Exception ex) {


        }

        return null;
    }

    protected void handleResult(Void result) {

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // Runs off the main thread; the result is always null.
        // execute(token) on this raw task hands in an Object[], which is copied into a String[].
        return uploadToken(Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with the null from doInBackground; handleResult only forwards to
        // the base onPostExecute.
        handleResult((Void) result);
    }
}

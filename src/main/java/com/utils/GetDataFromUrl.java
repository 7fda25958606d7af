/*
 * Fetches a URL with an HTTP GET and returns the response body as a string, read through
 * ConvertToString. It returns "" when the request throws, logging the exception, or when the
 * response has no entity. Each call creates its own client and shuts it down in finally, so no
 * connection is reused between calls.
 */
package com.utils;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.InputStream;

public class GetDataFromUrl {

    public static String GetData(String url)
    {

        String result="";
        HttpClient httpClient = new DefaultHttpClient();
        try {


            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet,
                    localContext);
            HttpEntity entity = response.getEntity();

            // With no entity, result keeps its initial empty string.
            if (entity != null) {

                InputStream instream = entity.getContent();
                result = ConvertToString.readString(instream);
            }
        } catch (Exception e) {
            Log.e("Error",e.toString());
        } finally {
            // Runs after success and after an exception alike, releasing the connections this
            // call's client opened.
            httpClient.getConnectionManager().shutdown();
        }
        return  result;
    }
}

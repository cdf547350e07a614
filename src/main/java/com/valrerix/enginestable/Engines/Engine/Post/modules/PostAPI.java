/*
 * Sends a form-encoded POST over HTTPS and returns the response body, or an error string starting
 * with "@error@". makeServiceCall opens the connection, writes the parameters that getQuery joins
 * into key=value pairs, then reads every line of an HTTP 200 reply. The connection is disconnected
 * in every path that reaches the finally block.
 */
package com.valrerix.enginestable.Engines.Engine.Post.modules;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PostAPI {

    public static String makeServiceCall(String reqUrl, Map<String, String> params) {
        Log.e("URL#", reqUrl);
        StringBuilder response = new StringBuilder();
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(reqUrl);
            // A non-HTTPS URL fails this cast with an unchecked ClassCastException, which the
            // IOException handler does not catch.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Accepts only the one fixed host literal and, for it, defers to the platform's
            // default verifier; any other host name fails the check.
            urlConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    if ("203.0.113.10".equals(s)) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                    return false;
                }
            });
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android-4.0.3; en-us; Galaxy Nexus Build/IML74K) AppleWebKit/535.7 (KHTML, like Gecko) CrMo/16.0.912.75 Mobile Safari/535.7");
            // Both timeouts are 3 * 60 * 1000 = 180000 ms, which is three minutes.
            urlConnection.setReadTimeout(3 * 60 * 1000);
            urlConnection.setConnectTimeout(3 * 60 * 1000);
            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            if (params != null) {
                writer.write(getQuery(params));
            }
            writer.flush();
            writer.close();
            outputStream.close();
            // Any code other than 200 yields "@error@" plus the code, for example "@error@404",
            // and the body is not read.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are appended without separators, so a two-line reply "a" and "b"
                    // becomes "ab".
                    response.append(line);
                }
            } else {
                response.append("@error@");
                response.append(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A malformed URL or a network failure lands here; getMessage can be null, which gives
            // "@error@null".
            return "@error@" + e.getMessage();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response.toString();
    }

    /**
     * Pairs follow the map's key iteration order, and keys and values are URL-encoded as UTF-8. A
     * null value becomes empty, so {a: "x y", b: null} gives "a=x+y&b=".
     */
    private static String getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : params.keySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key) != null ? params.get(key) : "", "UTF-8"));
            Log.e("Key#", key);
        }
        return result.toString();
    }
}

package com.valrerix.enginestable.Utils.Post;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.valrerix.enginestable.Core.Components.PackageBuilder.ServiceListener;
import com.valrerix.enginestable.Utils.Post.objects.FUUriParameters;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Uploads the file behind a Uri to FUUriParameters.url as a multipart/form-data POST (one part
 * named "file"). Progress goes to the parameters' ServiceListener, when there is one; the reply
 * goes to the PostInterface like PostAsync's: processFinish for HTTP 2xx, processError otherwise,
 * with PostAsync.NO_ETHERNET when the server cannot be reached.
 */
public class UploadUriAsync extends AsyncTask<FUUriParameters, Integer, String> {

    public PostInterface delegate;
    private ServiceListener serviceListener;
    private boolean failed = false;
    private String url;

    public UploadUriAsync(PostInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(FUUriParameters... params) {
        FUUriParameters parameters = params[0];
        url = parameters.getUrl();
        serviceListener = parameters.getServiceListener();
        Context context = parameters.getContext();

        if (!PostAsync.hasNetwork(context)) {
            failed = true;
            return PostAsync.NO_ETHERNET;
        }

        Uri uri = parameters.getFileUri();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            long length = -1;
            if (uri != null && ("file".equals(uri.getScheme()) || uri.getScheme() == null)) {
                File file = new File(uri.getPath());
                length = file.length();
                in = new FileInputStream(file);
            } else if (uri != null && context != null) {
                in = context.getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                failed = true;
                return "Can't open " + uri;
            }

            String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "") + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PostAsync.CONNECT_TIMEOUT);
            connection.setReadTimeout(PostAsync.READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(head.length + length + tail.length);
            } else {
                connection.setChunkedStreamingMode(64 * 1024);
            }

            OutputStream out = connection.getOutputStream();
            out.write(head);
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                publishProgress((int) (sent / 1024), (int) (Math.max(length, sent) / 1024));
            }
            out.write(tail);
            out.close();

            int code = connection.getResponseCode();
            failed = code < 200 || code >= 300;
            return PostAsync.readAll(failed ? connection.getErrorStream() : connection.getInputStream());
        } catch (ConnectException | UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
            failed = true;
            return PostAsync.NO_ETHERNET;
        } catch (IOException | RuntimeException e) {
            failed = true;
            return e.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (serviceListener != null) serviceListener.onProgressChange(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("UploadUriAsync", url + (failed ? " failed: " : " answered: ") + result);
        if (serviceListener != null) {
            if (failed) serviceListener.onError();
            else serviceListener.onSucess();
        }
        if (delegate == null) return;
        if (failed) {
            delegate.processError(result);
        } else {
            delegate.processFinish(result);
        }
    }
}

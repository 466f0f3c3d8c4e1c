// Stand-in for the Facebook SDK's Graph request (a sign-in service's client): it sends its call,
// with the session's access token, to the Graph stand-in at the address of the system property
// fbsdk.graph.url (default: this machine, port 18080).
package com.dalmeren.com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    Callback getCallback() {
        return callback;
    }

    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    /** Sends the call and waits for its answer; pictures go as base64 PNG. */
    Response executeAndWait() {
        try {
            Bundle params = new Bundle(parameters);
            if (session != null && session.getAccessToken() != null) {
                params.putString("access_token", session.getAccessToken());
            }
            StringBuilder form = new StringBuilder();
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) continue;
                if (value instanceof Bitmap) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
                    value = png.toByteArray();
                }
                if (value instanceof byte[]) {
                    value = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
                }
                // Unlike the Facebook SDK, which posts attachments such as Bitmaps as multipart
                // form data, this stub sends every parameter in one URL-encoded form and skips
                // null values.
                form.append(form.length() == 0 ? "" : "&").append(key).append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            String url = System.getProperty("fbsdk.graph.url", "http://127.0.0.1:18080") + "/"
                    + graphPath.replaceFirst("^/", "");
            if (httpMethod == HttpMethod.GET) url += "?" + form;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(httpMethod.name());
            if (httpMethod != HttpMethod.GET) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return new Response(new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            return new Response(e.toString());
        }
    }
}

/*
 * Wraps one HttpURLConnection per request to the app's server. The URL is built from a base
 * address plus a group, "android" by default, and a page. Instance methods write a request body
 * and then read the status, the reply text, or copy the reply to a stream. The body stream is
 * opened lazily on the first write, and every read method first flushes and closes it, so all
 * writes must come before any read and each instance serves a single request. Static helpers build
 * JSON payloads for crash reports, sync tokens, purchase checks and resource transfers; most of
 * them swallow failures and return null, false or -1.
 */
package app.backup;

import app.math.MathUtil;
import app.math.StreamUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ml.planik.android.PlanikApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.prefs.PreferenceKeys;

import app.constants3.StringConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPS connection utility for communicating with the server.
 * Handles JSON posts, crash reports, token fetching, purchase
 * verification, resource downloads, and file transfers.
 */
public class ServerConnection {
    /**
     * Setting (a default SharedPreferences key, else a system property) that points the app at
     * another server, e.g. a local stand-in such as "http://127.0.0.1:8080/".
     */
    public static final String SERVER_ADDRESS = "serverAddress";

    private final HttpURLConnection connection;
    /**
     * Opened lazily by writeBody or getOutputStream; a non-null value means a body was started and
     * is closed before the reply is read.
     */
    private OutputStream requestBody;

    public ServerConnection(String page, Context ctx) throws IOException {
        this(page, "android", ctx);
    }

    public ServerConnection(String page, String group, Context ctx) throws IOException {
        this(new URL(baseAddress(ctx) + group + "/" + page), ctx);
    }

    /**
     * Only creates the connection object; nothing is sent until the body is written or the
     * response is read.
     */
    public ServerConnection(URL url, Context ctx) throws IOException {
        connection = (HttpURLConnection) url.openConnection();
    }

    /** The server's base address, ending in a slash: the setting, else the app's own server. */
    public static String baseAddress(Context ctx) {
        // The system property supplies the default, and the preference overrides it when a context
        // is given; a missing trailing slash is appended so group + "/" + page joins cleanly,
        // giving for example base + "android/crash".
        String address = System.getProperty(SERVER_ADDRESS, "https://service.example/");
        if (ctx != null) {
            address = PreferenceManager.getDefaultSharedPreferences(ctx).getString(SERVER_ADDRESS, address);
        }
        return address.endsWith("/") ? address : address + "/";
    }

    /**
     * Posts the stack trace with device, SDK and package details to the "crash" page and returns
     * the raw reply text, or null on any failure, including a null context once getPackageName is
     * reached.
     */
    static public String sendCrashReport(String stacktrace, int pro, Context ctx) {
        try {
            ServerConnection conn = new ServerConnection("crash", ctx);
            conn.setContentType("application/json");
            JSONObject o = new JSONObject();
            o.put("stacktrace", stacktrace);
            o.put("os", Build.VERSION.SDK_INT);
            o.put("manufacturer", Build.MANUFACTURER);
            o.put("model", Build.MODEL);
            o.put("version", pro);
            o.put("shop", "g");
            o.put("package", ctx.getPackageName());
            conn.writeString(o.toString());
            return conn.readResponse();
        } catch (Exception e) {
            // Failures while reporting are ignored.
        }
        return null;
    }

    /**
     * Needs sync enabled and a stored email and password, and asks resource/down for the file
     * named like f. f is opened for overwrite only after a 200 status, and true is returned only
     * when the copy also reports 200; any exception yields false.
     */
    public static boolean downloadFile(File f, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs
                .getBoolean(PreferenceKeys.syncEnabled, false)) {
            return false;
        }
        String e = prefs.getString("syncEmail", null);
        String p = prefs.getString("syncPass", null);
        if (MathUtil.isBlank(e) || MathUtil.isBlank(p)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            ServerConnection conn = new ServerConnection("down", "resource", ctx);
            conn.setContentType("application/json");
            JSONObject o = new JSONObject();
            o.put("email", e);
            o.put("pass", MathUtil.encodePassword(p));
            o.put("hash", f.getName());
            conn.writeString(o.toString());
            // The status is read first, so a non-200 reply leaves f untouched.
            if (conn.getStatusCode() != 200) {
                return false;
            }
            fos = new FileOutputStream(f, false);
            // copyResponseTo closes fos itself; the close in finally runs again on an already
            // closed stream, which FileOutputStream tolerates.
            return conn.copyResponseTo(fos, true) == 200;
        } catch (Exception e1) {
            // Ignore
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Short timeouts of 1.5 s to connect and 1 s to read keep this call quick; missing credentials
     * or any exception give null. A non-200 reply returns the error body text, because
     * readResponse falls back to the error stream.
     */
    public static String fetchToken(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String e = prefs.getString("syncEmail", null);
        String p = prefs.getString("syncPass", null);
        if (MathUtil.isBlank(e) || MathUtil.isBlank(p)) {
            return null;
        }
        try {
            ServerConnection conn = new ServerConnection("token", ctx);
            conn.setTimeouts(1500, 1000);
            conn.setContentType("application/json");
            JSONObject o = new JSONObject();
            o.put("email", e);
            o.put("pass", MathUtil.encodePassword(p));
            conn.writeString(o.toString());
            return conn.readResponse();
        } catch (Exception e1) {
            // Silently ignore
            return null;
        }
    }

    /**
     * Throws JSONException when the reply text, for example an error body, is not a JSON object.
     */
    private JSONObject readJson() throws IOException, JSONException {
        return new JSONObject(readResponse());
    }

    private void setTimeouts(int connect, int read) {
        connection.setConnectTimeout(connect);
        connection.setReadTimeout(read);
    }

    /**
     * Unlike most helpers, it passes failures to the caller; it uses 10 s connect and 30 s read
     * timeouts.
     */
    public static JSONObject postJson(String page, JSONObject request, Context ctx)
            throws IOException, JSONException {
        ServerConnection sc = new ServerConnection(page, ctx);
        sc.setContentType("application/json");
        sc.setTimeouts(10000, 30000);
        sc.writeString(request.toString());
        return sc.readJson();
    }

    /**
     * Requires the "pro" preference and stored credentials, then sends two requests:
     * resource/check with the credentials and model hash must answer 200 before resource/up is
     * sent. Any exception is rethrown wrapped in a RuntimeException rather than turned into false.
     */
    public static boolean uploadFile(String model, File file, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs.getBoolean("pro", false)) {
            return false;
        }
        String e = prefs.getString("syncEmail", null);
        String p = prefs.getString("syncPass", null);
        if (MathUtil.isBlank(e) || MathUtil.isBlank(p)) {
            return false;
        }
        FileInputStream fin = null;
        try {
            ServerConnection check = new ServerConnection("check", "resource", ctx);
            JSONObject o = new JSONObject();
            o.put("email", e);
            o.put(StringConstants.passResult, MathUtil.encodePassword(p));
            o.put("hash", model);
            byte[] payload = o.toString().getBytes(StandardCharsets.UTF_8);
            check.writeBody(payload);
            // Reading the status closes the check body; on a non-200 status getStatusCode has
            // already disconnected.
            if (check.getStatusCode() != 200) {
                return false;
            }
            ServerConnection conn = new ServerConnection("up", "resource", ctx);
            conn.setContentType("application/octet-stream");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The upload body is a 4-byte big-endian length, the raw file bytes, and then the same
            // JSON payload that the check request sent.
            dos.writeInt((int) file.length());
            fin = new FileInputStream(file);
            StreamUtils.copy(fin, dos);
            dos.write(payload);
            dos.flush();
            return conn.getStatusCode() == 200;
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        } finally {
            if (fin != null) try {
                fin.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The reply must be a plain integer; network errors, error bodies and non-numeric text all
     * yield -1.
     */
    public static int verifyPurchase(String sku, String token, Context ctx) {
        try {
            ServerConnection conn = new ServerConnection("purchase", ctx);
            conn.setContentType("application/json");
            conn.setTimeouts(2000, 4000);
            JSONObject o = new JSONObject();
            o.put("shop", "g");
            o.put("sku", sku);
            o.put("token", token);
            o.put("version", PlanikApplication.version);
            conn.writeString(o.toString());
            return Integer.parseInt(conn.readResponse());
        } catch (Exception e) {
            // Silently ignore
        }
        return -1;
    }

    /**
     * setDoOutput must come before getOutputStream; the stream is cached so repeated writes append
     * to one body.
     */
    private void writeBody(byte[] b) throws IOException {
        if (requestBody == null) {
            connection.setDoOutput(true);
            requestBody = connection.getOutputStream();
        }
        requestBody.write(b);
    }

    /**
     * Same lazy opening as writeBody; uploadFile uses it to stream raw bytes instead of a single
     * array.
     */
    public OutputStream getOutputStream() throws IOException {
        if (requestBody == null) {
            connection.setDoOutput(true);
            requestBody = connection.getOutputStream();
        }
        return requestBody;
    }

    /**
     * Closes the body and reads the reply as UTF-8. When getInputStream throws on a non-200
     * status, the error stream is read instead, so error replies come back as text. Lines are
     * joined without separators, which drops newlines, and the connection is disconnected
     * afterwards.
     */
    public String readResponse() throws IOException {
        if (requestBody != null) {
            requestBody.flush();
            requestBody.close();
        }
        InputStream in = null;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            // A 200 with a failing stream is a real I/O error, so it is rethrown rather than
            // masked by the error stream.
            if (connection.getResponseCode() == 200) {
                throw e;
            }
            in = connection.getErrorStream();
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (String line; (line = r.readLine()) != null; ) {
            sb.append(line);
        }
        r.close();
        connection.disconnect();
        return sb.toString();
    }

    /**
     * Only the status is read. After a 200 the body can still be read with readResponse (as the
     * coupon check does); any other status disconnects.
     */
    int getStatusCode() throws IOException {
        if (requestBody != null) {
            requestBody.flush();
            requestBody.close();
        }
        int r = connection.getResponseCode();
        if (r != 200) connection.disconnect();
        return r;
    }

    /**
     * With checkResponseCode true, a non-200 status copies nothing; with false, the error body is
     * copied instead. os is closed whenever a copy is attempted, and the status code is returned
     * either way.
     */
    public int copyResponseTo(OutputStream os, boolean checkResponseCode) throws IOException {
        if (requestBody != null) {
            requestBody.flush();
            requestBody.close();
        }
        int responseCode = connection.getResponseCode();
        if (!checkResponseCode || responseCode == 200) {
            InputStream in = null;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                if (responseCode == 200) {
                    throw e;
                }
                in = connection.getErrorStream();
            }
            try {
                StreamUtils.copy(in, os);
                os.flush();
                in.close();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
        connection.disconnect();
        return responseCode;
    }

    public void setContentType(String type) {
        // Request properties must be set before the body is opened, since the connection rejects
        // them once it is connected.
        connection.setRequestProperty("Content-Type", type);
    }

    public void writeString(String str) throws IOException {
        // Encodes as UTF-8 and appends to the same lazily opened body.
        writeBody(str.getBytes(StandardCharsets.UTF_8));
    }
}

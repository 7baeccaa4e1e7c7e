/*
 * Blocking HTTP helpers over HttpURLConnection that send GET and POST requests with a fixed
 * desktop-browser User-Agent plus optional extra headers. openGet and openPost build and connect
 * the request, returning null on any setup error. openStream, get, post, getResponseCode,
 * getHeaders and isHeaderOk add result handling on top of them. The string-returning calls give an
 * empty string for any failure or non-200 status, and every call does its network I/O on the
 * calling thread.
 */
package com.torvizo.wkremote.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * Each line is appended with "\n", so "a\r\nb" becomes "a\nb\n". Text is decoded with the
     * platform default charset, and on a read error the text read so far is returned.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringbuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringbuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringbuilder.toString();
    }

    public static String get(String url) {
        return get(url, null);
    }

    /**
     * Returns "" when the connection fails, the status is not 200, or reading throws.
     */
    public static String get(String url, Map<String, String> headers) {
        try {
            InputStream inputStream = openStream(url, headers);
            if (inputStream != null) {
                return readStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * A null data throws inside writeBytes; the exception is caught and the call returns "".
     */
    public static String post(String url, Map<String, String> headers, String data) {
        HttpURLConnection httpUrlConn = openPost(url, headers, data);
        DataOutputStream out;

        if (httpUrlConn == null) {
            return "";
        }
        try {
            out = new DataOutputStream(httpUrlConn.getOutputStream());
            // writeBytes writes one byte per char, so the byte count equals data.length(), which
            // is the value openPost put in Content-Length.
            out.writeBytes(data);
            out.flush();
            out.close();

            // The body is read only for status 200; any other status returns "".
            if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpUrlConn.getInputStream();
                if (inputStream != null) {
                    return readStream(inputStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends a GET carrying one extra header and reports whether the server answered 200. A
     * connection that cannot be opened counts as 404, so the result is false.
     */
    public static boolean isHeaderOk(String url, String headerName, String headerVal) {
        Map<String, String> headers = new HashMap<>();
        headers.put(headerName, headerVal);
        return getResponseCode(url, headers) == HttpURLConnection.HTTP_OK;
    }

    /**
     * On 200 the caller owns the returned stream and must close it, as readStream does. Otherwise
     * the connection is dropped and null is returned.
     */
    public static InputStream openStream(String url, Map<String, String> headers) {
        HttpURLConnection httpUrlConn = openGet(url, headers);
        if (httpUrlConn == null) {
            return null;
        }
        try {
            if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return httpUrlConn.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUrlConn.disconnect();
        return null;
    }

    /**
     * connect() is called here, before the caller writes the body, so the body must be written
     * through getOutputStream afterwards, as post does.
     */
    public static HttpURLConnection openPost(String url, Map<String, String> headers, String data) {
        HttpURLConnection httpUrlConn = null;
        try {
            URL postUrl = new URL(url);
            httpUrlConn = (HttpURLConnection)postUrl.openConnection();
            httpUrlConn.setConnectTimeout(5000);
            httpUrlConn.setReadTimeout(20000);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
            httpUrlConn.setRequestProperty("accept", "*/*");
            httpUrlConn.setRequestProperty("connection", "Keep-Alive");
            // Content-Length uses the string's char count and is left unset for null or empty
            // data.
            if (!TextUtils.isEmpty(data)) {
                httpUrlConn.setRequestProperty("Content-Length", String.valueOf(data.length()));
            }
            // addRequestProperty adds to any existing value for the same header name rather than
            // replacing it.
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    httpUrlConn.addRequestProperty(key, headers.get(key));
                }
            }
            httpUrlConn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            httpUrlConn = null;
        }
        return httpUrlConn;
    }

    /**
     * Returns the response headers of a GET, or null when the connection could not be opened.
     */
    public static Map<String, List<String>> getHeaders(String url) {
        HttpURLConnection urlConnection = openGet(url, null);
        if (urlConnection != null) {
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            urlConnection.disconnect();
            return headerFields;
        }
        return null;
    }

    public static int getResponseCode(String url, Map<String, String> headers) {
        // 404 stands for a connection that could not be opened; a status read that throws also
        // leaves this value.
        int responseCode = HttpURLConnection.HTTP_NOT_FOUND;
        HttpURLConnection httpUrlConn = openGet(url, headers);
        if (httpUrlConn != null) {
            try {
                responseCode = httpUrlConn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpUrlConn.disconnect();
        }
        return responseCode;
    }
    /**
     * Only a 5-second connect timeout is set here; unlike openPost, no read timeout is set.
     */
    public static HttpURLConnection openGet(String url, Map<String, String> headers) {
        HttpURLConnection httpUrlConn = null;

        try {
            URL getUrl = new URL(url);
            httpUrlConn = (HttpURLConnection)getUrl.openConnection();
            httpUrlConn.setConnectTimeout(5000);
            httpUrlConn.setRequestMethod("GET");
            httpUrlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    httpUrlConn.addRequestProperty(key, headers.get(key));
                }
            }
            httpUrlConn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            httpUrlConn = null;
        }
        return httpUrlConn;
    }

}

// Stand-in (stubs/) for the xUtils HTTP helper: a plain HttpURLConnection GET on a background thread, answered on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    private static final String UNSAFE = "\"<>\\^`{|}";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * This stub starts a new thread for each request and returns nothing, whereas xUtils returns
     * an HttpHandler through which the request can be cancelled. It also calls only onSuccess or
     * onFailure on the callback.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
                    connection.setRequestMethod(method.name());
                    try {
                        int code = connection.getResponseCode();
                        if (code < 200 || code > 299) {
                            fail(handler, callBack, new HttpException(code + " " + connection.getResponseMessage(), null));
                            return;
                        }
                        final String body = read(connection.getInputStream());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(body));
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e.toString(), e));
                }
            }
        }).start();
    }

    private static void fail(Handler handler, final RequestCallBack<String> callBack, final HttpException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // Percent-encodes, as UTF-8 bytes, what a URL cannot carry raw (non-ASCII, spaces, controls,
    // a few unsafe marks); ASCII URL characters and existing %XX escapes stay as they are.
    private static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F || UNSAFE.indexOf(c) >= 0) {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xF]);
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}

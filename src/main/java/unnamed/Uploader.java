/*
 * Sends one HTTP request on a background thread and reports the outcome to an UploadListener. The
 * caller sets the public url and, for POST, params, then calls start with mode 0 (GET) or 1
 * (POST). If url is not null, run performs the request, retries once after a 301 or 302, and then
 * calls one listener method chosen from responseCode and error. fetch and post store the status
 * and any exception in fields that run reads after they return, and post writes params as a
 * form-encoded body.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Uploader implements Runnable {
    /**
     * Target of the next request. post may replace it with a redirect's Location header, so the
     * retry goes to the new address. If url is null, run returns without calling the listener.
     */
    public String url;
    /**
     * HTTP status of the latest attempt, or 0 if no status was received.
     */
    private int responseCode;
    /**
     * Exception from the latest attempt. post stores its own exceptions here, and run records
     * fetch's IOException only if this is still null.
     */
    private Exception error;
    private Thread thread;
    private UploadListener listener;
    /**
     * Pairs sent by a POST. Values are escaped by writeEncoded, while keys are written unescaped.
     */
    public Hashtable params;

    /**
     * A mode other than 0 or 1 makes run send nothing, and the listener then gets onFinished.
     */
    private int mode = 0; // 0=GET  1=POST

    public Uploader(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new thread that runs run on this same object, so the outcome reaches the
     * listener on that thread, not on the caller's.
     */
    public final void start(int mode) {
        this.mode = mode;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        if (url == null) {
            return;
        }

        boolean retry = false;
        int retries = 0;

        // These are reset so that an earlier run cannot decide which listener method this run
        // calls.
        responseCode = 0;
        error = null;
        try {
            do {
                retry = false;
                if (mode == 0) {
                    fetch(url);
                } else if (mode == 1) {
                    post(url);
                }

                // Only post returns normally on a redirect code, after moving url to any Location
                // header; fetch throws, which leaves the loop. With retries <= 1 there are at most
                // two attempts.
                if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP) {
                    retry = true;
                    retries++;
                }
            }
            while (retry && (retries <= 1));
        } catch (IOException ioe) {
            // An IOException reaching this point comes from fetch, because post catches its own
            // I/O errors and stores them in error.
            if (error == null) {
                error = ioe;
            }
        }

        // A received status takes priority over an exception. For example, when fetch gets a 404
        // it throws, but responseCode is 404, so onResponseError(404) is called rather than
        // onError. A redirect still present after the retry also goes to onResponseError.
        if (responseCode == HttpConnection.HTTP_OK) {
            listener.onSuccess();
        } else if (responseCode != 0) {
            listener.onResponseError(responseCode);
        } else if (error != null) {
            listener.onError(error);
        } else {
            // Reached when no status was received and no error was recorded, for example when mode
            // is neither 0 nor 1.
            listener.onFinished();
        }
    }


    /**
     * Sends a GET request and stores its status. Any status other than 200 throws an IOException.
     * Otherwise it returns the first bytes of the body, at most 32 of them, as a String. run does
     * not use the returned value.
     */
    private String fetch(String url) throws IOException {
        HttpConnection con = null;
        DataInputStream rawBytes = null;

        try {
            // create a connection with the server
            con = (HttpConnection)Connector.open(url);
            con.setRequestMethod(HttpConnection.GET);

            // check the response code
            responseCode = con.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }

            rawBytes = con.openDataInputStream();

            int len = 32;
            byte[] data = new byte[len];
            int index = 0;
            int bytesRead;

            // The loop is needed because read may return fewer bytes than requested. It stops once
            // 32 bytes are read or the stream ends.
            while ((index < len) && ((bytesRead = rawBytes.read(data, index, len - index)) != -1)) {
                index += bytesRead;
            }
            return new String(data);
        } finally {
            // clean up (this code is also executed when an exception has occurred)
            if (con != null) {
                con.close();
            }
            if (rawBytes != null) {
                rawBytes.close();
            }
        }
    }

    /**
     * Escapes only '&', '=', '%' and '+', the characters that would break the key=value&... layout
     * or be read as an escape or a space. All other UTF-8 bytes go out raw, so "a=b&c" is written as
     * "a%3Db%26c".
     */
    private static void writeEncoded(final OutputStream os, final String val) throws IOException {
        final byte[] data = val.getBytes("UTF-8");
        int by;

        for (int i = 0; i < data.length; i++) {
            by = data[i] & 0xff;
            if (by == '&') {
                os.write('%');
                os.write('2');
                os.write('6');
            } else if (by == '=') {
                os.write('%');
                os.write('3');
                os.write('D');
            } else if (by == '%') {
                os.write('%');
                os.write('2');
                os.write('5');
            } else if (by == '+') {
                os.write('%');
                os.write('2');
                os.write('B');
            } else {
                os.write(by);
            }
        }
    }

    /**
     * Writes each pair as key=value followed by '&', so the body always ends in '&'. For example,
     * {a:"1"} gives "a=1&", and an empty table gives an empty body. The pair order follows
     * Hashtable enumeration, not insertion order, and keys are encoded with getBytes() using the
     * platform default charset.
     */
    private static void writeParams(final OutputStream os, final Hashtable params) throws IOException {
        Enumeration en = params.keys();
        String key, val;

        while (en.hasMoreElements()) {
            key = (String)en.nextElement();
            val = (String)params.get(key);
            os.write(key.getBytes());
            os.write('=');
            writeEncoded(os, val);
            os.write('&');
        }
    }

    /**
     * Reads until read returns 0 or -1, or until the buffer is full. len shrinks by each chunk
     * read, so reading never goes past max, and once len reaches 0 a read of length 0 returns 0
     * and ends the loop. Each chunk is also printed to standard output.
     */
    private static String readResponse(final InputStream in, final int max) throws IOException {
        byte[] data = new byte[max];
        int len = max;
        int position = 0;
        int bytesRead = 0;
        do {
            if ((bytesRead = in.read(data, position, len)) > 0) {
                position += bytesRead;
                len -= bytesRead;
                System.out.println(new String(data, 0, bytesRead));
            }
        }
        while (bytesRead > 0);
        return new String(data, 0, position);
    }

    /**
     * Sends params as a form body and stores the status. On 200 it reads up to 512 bytes of the
     * reply, and on 301 or 302 it moves url to the Location header so that run's retry follows it.
     * Exceptions are stored in error instead of being thrown, so run learns of them only through
     * that field.
     */
    private String post(String url) {
        String rspStr = "";
        HttpConnection httpConn = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            // Open an HTTP connection with the server specified by url.
            // This will be an HttpConnection instance
            httpConn = (HttpConnection)Connector.open(url);

            // Set the request method to "POST"
            httpConn.setRequestMethod(HttpConnection.POST);
            httpConn.setRequestProperty("User-Agent", "Examplecorp-Httplib-1.0");
            httpConn.setRequestProperty("Content-Language", "en");
            httpConn.setRequestProperty("Connection", "close");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            os = httpConn.openOutputStream();
            writeParams(os, params);

            os.flush();
            // Get the response code that will be returned
            responseCode = httpConn.getResponseCode();

            if (responseCode == HttpConnection.HTTP_OK) {
                // If response is HTTP 200 (OK), we get the response from the server
                is = httpConn.openInputStream();
                rspStr = readResponse(is, 512);
            } else {
                // If the Location header is missing, url is left unchanged and run's retry sends
                // the request to the same address again.
                if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP) {
                    final String location = httpConn.getHeaderField("Location");
                    if (location != null) {
                        this.url = location;
                    }
                } else {
                    // Any other response code means the request failed
                    System.out.println("HTTP Post bad Response:" + responseCode);
                }
            }
        } catch (IOException ex) {
            error = ex;
            System.out.println("IOException" + ex.toString());
        } catch (SecurityException sex) {
            // Connector.open can throw this when the platform refuses network access. It is stored
            // like an I/O error, so run reports it through onError.
            error = sex;
        } finally {
            // Each close has its own try, so a failure closing one resource does not stop the
            // others from being closed.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }

            try {
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (IOException ioe) {
            }
        }
        // Stays "" unless the status was 200. run ignores this return value.
        return rspStr;
    }

}

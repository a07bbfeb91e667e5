/*
 * JUnit tests driving Uploader against an in-process HttpServer on a free loopback port. The test
 * is its own listener: each callback pushes its outcome into a queue, and upload() waits up to
 * five seconds for the first entry, so null means no callback arrived. The handler records each
 * request as method, Content-Type and body, and answers with the status field, which a test can
 * change between uploads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UploaderTest implements UploadListener {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * A thread-safe list because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private int status = 200;

    public void onSuccess() { results.add("success"); }
    public void onResponseError(int responseCode) { results.add(responseCode); }
    public void onError(Exception error) { results.add(error); }
    public void onFinished() { results.add("finished"); }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; serverUrl reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 means the response has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object upload(String url, int mode) throws InterruptedException {
        Uploader uploader = new Uploader(this);
        uploader.url = url;
        Hashtable params = new Hashtable();
        // The value holds '=' and '&' so the POST test can check that both are percent-encoded.
        params.put("key", "a=b&c");
        uploader.params = params;
        uploader.start(mode);
        return results.poll(5, TimeUnit.SECONDS);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void postSendsEscapedFormBody() throws Exception {
        assertEquals("success", upload(serverUrl(), 1));
        // The body is the encoded field followed by a trailing '&'.
        assertEquals(List.of("POST application/x-www-form-urlencoded key=a%3Db%26c&"), requests);
    }

    @Test
    public void getReportsSuccessOrResponseCode() throws Exception {
        assertEquals("success", upload(serverUrl(), 0));
        assertEquals("GET", requests.get(0).split(" ")[0]);
        status = 404;
        assertEquals(404, upload(serverUrl(), 0));
    }

    @Test
    public void postRedirectIsSentTwiceThenReported() throws Exception {
        status = 302;
        // The 302 carries no Location header; exactly two POSTs are expected before the code
        // reaches onResponseError.
        assertEquals(302, upload(serverUrl(), 1));
        assertEquals(2, requests.size());
    }

    @Test
    public void postFollowsRedirectLocation() throws Exception {
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", serverUrl());
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        assertEquals("success", upload(serverUrl() + "old", 1));
        // Only the POST to the Location target is recorded, because the /old handler does not log.
        assertEquals(List.of("POST application/x-www-form-urlencoded key=a%3Db%26c&"), requests);
    }

    @Test
    public void unreachableUrlReportsIOException() throws Exception {
        int port;
        // Binding and then closing a socket yields a port that most likely has no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        assertTrue(upload("http://127.0.0.1:" + port + "/", 0) instanceof IOException);
    }

    @Test
    public void otherModeSendsNothingAndFinishes() throws Exception {
        // Mode 2 is neither GET nor POST: no request is made and onFinished is called.
        assertEquals("finished", upload(serverUrl(), 2));
        assertTrue(requests.isEmpty());
    }
}

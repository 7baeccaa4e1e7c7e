/*
 * Tests HttpUtils against a local HttpServer whose handler answers by path: /get echoes the X-Key
 * header in a CRLF body, and /post echoes the request body. /created answers 201, /header answers
 * 200 only when X-Key is yes, and any other path gets 404. The GET and POST helpers return the
 * body with every line ended by LF, or an empty string for a non-200 code or a failed connection.
 */
package com.torvizo.wkremote.util;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestHeaders().getFirst("X-Key");
            String body = new String(exchange.getRequestBody().readAllBytes());
            int code = 200;
            String reply = "";
            switch (exchange.getRequestURI().getPath()) {
                case "/get": reply = "key " + key + "\r\nend"; break;
                case "/post": reply = "got " + body; break;
                case "/created": code = 201; reply = "made"; break;
                case "/header": code = "yes".equals(key) ? 200 : 403; break;
                default: code = 404; reply = "none";
            }
            byte[] out = reply.getBytes();
            // HttpServer's Headers stores names with only the first letter upper-case, so this
            // header goes out as X-server.
            exchange.getResponseHeaders().add("X-Server", "local");
            // -1 tells HttpServer there is no body; 0 would start a chunked body instead.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsBodyAndSendsHeaders() {
        // The CRLF body comes back with LF line ends plus a trailing LF; the 404 and the closed
        // port 1 both give an empty string.
        assertEquals("key yes\nend\n", HttpUtils.get(base + "/get", Collections.singletonMap("X-Key", "yes")));
        assertEquals("", HttpUtils.get(base + "/missing"));
        assertEquals("", HttpUtils.get("http://127.0.0.1:1/get"));
    }

    @Test
    public void postReturnsOnlyA200Body() {
        assertEquals("got a=1\n", HttpUtils.post(base + "/post", null, "a=1"));
        // 201 is not 200, so the body made is dropped.
        assertEquals("", HttpUtils.post(base + "/created", null, "a=1"));
    }

    @Test
    public void headerCheckAndResponseCode() {
        assertTrue(HttpUtils.isHeaderOk(base + "/header", "X-Key", "yes"));
        assertFalse(HttpUtils.isHeaderOk(base + "/header", "X-Key", "no"));
        // A refused connection to port 1 is reported as 404.
        assertEquals(404, HttpUtils.getResponseCode("http://127.0.0.1:1/", null));
    }

    @Test
    public void responseCodeClosesItsConnection() throws Exception {
        ServerSocket tv = new ServerSocket(0);
        new Thread(() -> HttpUtils.getResponseCode("http://127.0.0.1:" + tv.getLocalPort(), null)).start();
        Socket socket = tv.accept();
        socket.setSoTimeout(3000);
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\n!".getBytes());
        // read returns -1 only once the client closes; if the client never closes, the 3 s timeout
        // throws and fails the test.
        while (socket.getInputStream().read() >= 0) { }
        tv.close();
    }

    @Test
    public void getHeadersReturnsServerHeaders() {
        assertEquals(Collections.singletonList("local"), HttpUtils.getHeaders(base + "/get").get("X-server"));
    }

    @Test
    public void readStreamEndsEveryLineWithLf() {
        assertEquals("a\nb\n", HttpUtils.readStream(new ByteArrayInputStream("a\r\nb".getBytes())));
    }
}

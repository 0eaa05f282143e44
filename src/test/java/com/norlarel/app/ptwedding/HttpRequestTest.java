/*
 * Exercises HttpRequest against a JDK HttpServer bound to a free loopback port, so only the
 * unknown-host case needs name lookup. Each test gets a fresh server from the @Before method, and
 * the @After method stops it. The handler stores the last request body in a field, which tests
 * read after a call returns. Requests to /list get a 200 JSON array. Every other path gets a 403
 * JSON object that echoes the method and body, so tests can check what was sent.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/** HttpRequest, which User's server calls and the geocoding of addresses go through. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpServer server;
    private String base;
    private String lastBody;

    @Before
    public void serverOnLoopback() throws Exception {
        // Port 0 asks the OS for any free port; the real port is read back into base once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // userFormsEncodeTheirValues reads this right after each User call, so it only ever
            // holds the most recent body.
            lastBody = body;
            String reply = exchange.getRequestURI().getPath().equals("/list")
                    ? "[{\"first_name\":\"Ann\"}]"
                    : "{\"status\":\"error\",\"method\":\"" + exchange.getRequestMethod() + "\",\"message\":\"" + body + "\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The object reply goes out with status 403, so postSendsTheFormAndReadsTheErrorReply
            // checks that sendAndReadJSON still returns the parsed body of a non-2xx reply.
            exchange.sendResponseHeaders(reply.startsWith("[") ? 200 : 403, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, before the next test creates its own.
        server.stop(0);
    }

    @Test
    public void getReadsAJsonArray() throws Exception {
        assertEquals("Ann", new HttpRequest(base + "/list").prepare(HttpRequest.Method.GET)
                .sendAndReadJSONArray().getJSONObject(0).getString("first_name"));
    }

    @Test
    public void postSendsTheFormAndReadsTheErrorReply() throws Exception {
        org.json.JSONObject reply = new HttpRequest(base + "/user/login").prepare(HttpRequest.Method.POST)
                .withData("username=ann&password=x").sendAndReadJSON();

        assertEquals("POST", reply.getString("method"));
        assertEquals("username=ann&password=x", reply.getString("message"));
    }

    @Test
    public void userFormsEncodeTheirValues() throws Exception {
        // User's static url field is pointed at the loopback server by reflection and restored in
        // finally, so later tests see the original value even if an assertion fails.
        java.lang.reflect.Field url = User.class.getDeclaredField("url");
        url.setAccessible(true);
        Object server = url.get(null);
        url.set(null, base + "/");
        try {
            User user = new User();
            user.login("ann@example.com", "a&b+c=%");
            // Example: '@' becomes %40 and 'a&b+c=%' becomes a%26b%2Bc%3D%25, so reserved
            // characters cannot split or alter the form fields.
            assertEquals("username=ann%40example.com&password=a%26b%2Bc%3D%25", lastBody);
            user.postComment("Fish & chips 100%");
            // Spaces must be encoded as %20 rather than '+', and loginAuth is sent empty here.
            assertEquals("loginAuth=&comment=Fish%20%26%20chips%20100%25", lastBody);
            user.addContact("Ann", "ann+1@example.com", "+1 555");
            assertEquals("name=Ann&email=ann%2B1%40example.com&phone=%2B1%20555", lastBody);
        } finally {
            url.set(null, server);
        }
    }

    @Test(expected = UnknownHostException.class)
    public void unknownHostIsReportedAsSuch() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so HttpRequest must let
        // UnknownHostException (or a subclass) reach the caller.
        new HttpRequest("http://no-such-host.invalid/event").prepare(HttpRequest.Method.GET).sendAndReadJSONArray();
    }
}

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

    @Before
    public void serverOnLoopback() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = exchange.getRequestURI().getPath().equals("/list")
                    ? "[{\"first_name\":\"Ann\"}]"
                    : "{\"status\":\"error\",\"method\":\"" + exchange.getRequestMethod() + "\",\"message\":\"" + body + "\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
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

    @Test(expected = UnknownHostException.class)
    public void unknownHostIsReportedAsSuch() throws Exception {
        new HttpRequest("http://no-such-host.invalid/event").prepare(HttpRequest.Method.GET).sendAndReadJSONArray();
    }
}

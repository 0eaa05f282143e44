/*
 * Sends one HTTP request and parses the reply body as a JSON object or array. A caller builds it
 * from a URL, calls prepare to set the method, optionally sets form data with withData, then calls
 * one send method. Only prepare with POST turns on output, and that flag is what makes sendAndRead
 * write the data, so data given to a GET request is never sent. The connection is disconnected
 * after the first send, so each instance serves one request.
 */
package com.norlarel.app.ptwedding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP call over HttpURLConnection: a GET, or a POST of form data, answered with JSON. An
 * unknown host throws UnknownHostException from the send methods.
 */
public class HttpRequest {

    public enum Method { GET, POST }

    /**
     * Opened in the constructor, but nothing goes over the network until sendAndRead writes or
     * asks for the response code.
     */
    private final HttpURLConnection connection;
    /**
     * Starts empty, so a POST without withData sends a zero-length body.
     */
    private String data = "";

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Must be called before sending; setRequestMethod throws once the connection has been used.
     */
    public HttpRequest prepare(Method method) throws IOException {
        connection.setRequestMethod(method.name());
        if (method == Method.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return this;
    }

    public HttpRequest withData(String data) {
        this.data = data;
        return this;
    }

    public JSONObject sendAndReadJSON() throws IOException, JSONException {
        // An empty reply becomes "", which org.json rejects with a JSONException rather than
        // yielding an empty object.
        return new JSONObject(sendAndRead());
    }

    public JSONArray sendAndReadJSONArray() throws IOException, JSONException {
        return new JSONArray(sendAndRead());
    }

    /**
     * Error replies are read too, since the server explains them in the body's "message".
     */
    private String sendAndRead() throws IOException {
        try {
            // getDoOutput is true only after prepare(POST), so this is how a GET skips the body.
            if (connection.getDoOutput()) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses 400 and above have no input stream to read, so the body comes from the
            // error stream; for example, a 404 still returns its JSON message.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the server sent no body, so this yields an empty
            // string instead.
            if (in == null) return "";
            try (InputStream body = in) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is never left open.
            connection.disconnect();
        }
    }
}

// Stand-in for JRAW's HTTP request (not served): one call over HttpURLConnection, JSON reply via Jackson.
package net.dean.jraw.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import net.dean.jraw.Endpoints;
import net.dean.jraw.RedditClient;

public class HttpRequest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String method;
    private final String url;
    private String contentType;
    private String body;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpRequest form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(pairs[i])).append('=').append(encode(pairs[i + 1]));
        }
        contentType = "application/x-www-form-urlencoded";
        body = sb.toString();
        return this;
    }

    public HttpRequest json(JsonNode node) {
        contentType = "application/json";
        body = node.toString();
        return this;
    }

    /** Sends the request; an HTTP error status becomes an exception. */
    public JsonNode send(String authorization, UserAgent userAgent) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("Authorization", authorization);
            c.setRequestProperty("User-Agent", userAgent.toString());
            if ("PATCH".equals(method)) {
                // HttpURLConnection refuses PATCH; the server honours the override header
                c.setRequestMethod("POST");
                c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                c.setRequestMethod(method);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                in.close();
            }
            String text = bytes.toString("UTF-8");
            // An error status becomes an IllegalStateException in this stub, whereas JRAW reports
            // a failed response as its own NetworkException.
            if (code >= 400) throw new IllegalStateException("HTTP " + code + " " + method + " " + url + ": " + text);
            return text.trim().isEmpty() ? MAPPER.missingNode() : MAPPER.readTree(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private String path;

        public Builder endpoint(Endpoints endpoint, String... args) {
            path = endpoint.path;
            for (String arg : args) path = path.replaceFirst("\\{[^}]*\\}", encode(arg));
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest("GET", RedditClient.apiUrl() + path);
        }
    }
}

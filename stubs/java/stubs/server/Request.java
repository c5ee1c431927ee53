/* Stand-in, not part of the app: one request to the school server stand-in (see SchoolServer). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method, host, path;
    /** The query string's parameters, and the form's ones of a url-encoded body. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    public final String contentType;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = exchange.getRequestURI().getPath();
        body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        parse(exchange.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) parse(text());
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A parameter, or "" when the request lacks it. */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonElement json() {
        return JsonParser.parseString(text());
    }

    /** The path's segments after the prefix, e.g. "/school/json/videos/x" less "/school/json/videos/" gives ["x"]. */
    public String[] rest(String prefix) {
        String tail = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
        return tail.isEmpty() ? new String[0] : tail.replaceFirst("^/", "").split("/");
    }
}

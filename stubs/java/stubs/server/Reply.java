/* Stand-in, not part of the app: one reply of the school server stand-in (see SchoolServer). */
package stubs.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(JsonElement json) {
        return json(200, json);
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}

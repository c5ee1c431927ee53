/*
 * Stand-in, not part of the app: requests of the school server stand-in (see SchoolServer) for accounts and the
 * dashboard: login (keeps the device's push registration), logout (ends it), profile (valid_till, disabled),
 * notifications and their "seen" mark, the calendar's notification settings, the privacy policy page, student photos.
 * Data: stubs/data/accounts.json, the students of school.json, photos in stubs/data/photos/.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class AccountsArea implements Area {
    private static final String JSON = "/school/json/";
    private static final String PHOTOS = "/school/photos/";

    @Override
    public void register(SchoolServer s) {
        s.route(SchoolServer.SCHOOL, JSON + "login", r -> login(s, r));
        s.route(SchoolServer.SCHOOL, JSON + "logout", r -> logout(s, r));
        s.route(SchoolServer.SCHOOL, JSON + "profile", r -> profile(s, r));
        s.route(SchoolServer.SCHOOL, JSON + "notifications", r -> notifications(s, r));
        s.route(SchoolServer.SCHOOL, JSON + "notificationSeen", r -> seen(s, r));
        s.route(SchoolServer.SCHOOL, JSON + "calendarSettings/", r -> schoolOnly(s, r, JSON + "calendarSettings/")
                ? Reply.json(s.data().get("calendar_notification_categories")) : Reply.notFound());
        s.route(SchoolServer.SCHOOL, "/school/privacyPolicy/", r -> schoolOnly(s, r, "/school/privacyPolicy/")
                ? new Reply(200, "text/html; charset=utf-8", s.data().get("privacy_policy").getAsString().getBytes(StandardCharsets.UTF_8))
                : Reply.notFound());
        s.route(SchoolServer.SCHOOL, PHOTOS, r -> photo(s, r));
    }

    private static Reply login(SchoolServer s, Request r) {
        if (!r.param("app_id").equals(s.appId())) return status("false", "This school is not on the app");
        JsonObject student = null;
        for (JsonElement e : s.data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("user_name").getAsString().equals(r.param("user_name"))) student = e.getAsJsonObject();
        }
        if (student == null || !student.get("password").getAsString().equals(r.param("password"))) {
            return status("false", "The user name or password is incorrect");
        }
        if (student.get("disabled").getAsBoolean()) return status("false", "This account has been disabled by the school");

        JsonObject registration = new JsonObject();
        registration.addProperty("app_user_id", student.get("app_user_id").getAsString());
        registration.addProperty("registration_id", r.param("registration_id"));
        registration.addProperty("device_type", r.param("device_type"));
        list(s, "push_registrations").add(registration);

        JsonObject reply = status("true");
        reply.add("student", details(s, student));
        reply.add("details", userDetails(student));
        return Reply.json(reply);
    }

    private static Reply logout(SchoolServer s, Request r) {
        String appUserId = r.param("app_user_id");
        boolean known = false;
        for (JsonElement e : s.data().getAsJsonArray("students")) {
            known |= e.getAsJsonObject().get("app_user_id").getAsString().equals(appUserId);
        }
        if (!known) return status("false", "No such user");
        JsonArray registrations = list(s, "push_registrations");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            JsonObject reg = registrations.get(i).getAsJsonObject();
            if (reg.get("app_user_id").getAsString().equals(appUserId)
                    && reg.get("registration_id").getAsString().equals(r.param("registration_id"))) registrations.remove(i);
        }
        JsonObject logout = new JsonObject();
        logout.addProperty("app_user_id", appUserId);
        logout.addProperty("registration_id", r.param("registration_id"));
        list(s, "logouts").add(logout);
        return status("true", "Logged out");
    }

    private static Reply profile(SchoolServer s, Request r) {
        JsonObject student = s.student(r.param("app_user_id"), r.param("public_key"));
        if (student == null || !student.get("student_id").getAsString().equals(r.param("student_id"))) {
            return status("false", "Please log in again");
        }
        if (student.get("disabled").getAsBoolean()) return status("disabled", "This account has been disabled by the school");
        JsonObject reply = status("true");
        reply.add("student", details(s, student));
        reply.add("user", userDetails(student));
        return Reply.json(reply);
    }

    /** The school's general notifications, and the student's own ones when a student (with its key) asks. */
    private static Reply notifications(SchoolServer s, Request r) {
        if (!r.param("app_id").equals(s.appId())) return Reply.notFound();
        String appUserId = r.param("app_user_id");
        if (!appUserId.isEmpty() && s.student(appUserId, r.param("public_key")) == null) return status("false", "Please log in again");
        JsonArray visible = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("category").getAsString().equals("general") || (n.has("app_user_id")
                    && n.get("app_user_id").getAsString().equals(appUserId))) visible.add(n);
        }
        JsonObject reply = status("true");
        reply.add("message", visible);
        return Reply.json(reply);
    }

    private static Reply seen(SchoolServer s, Request r) {
        if (s.student(r.param("app_user_id"), r.param("public_key")) == null) return status("false", "Please log in again");
        int marked = 0;
        for (JsonElement e : s.data().getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("app_user_id") && n.get("app_user_id").getAsString().equals(r.param("app_user_id"))) {
                n.addProperty("seen", true);
                marked++;
            }
        }
        return status("true", marked + " notifications seen");
    }

    private static Reply photo(SchoolServer s, Request r) throws IOException {
        String name = r.path.substring(PHOTOS.length());
        for (Map.Entry<String, JsonElement> e : s.data().getAsJsonObject("student_photos").entrySet()) {
            if (e.getValue().getAsString().equals(name)) {
                File file = new File(System.getProperty("school.data", "stubs/data"), "photos/" + name);
                return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
            }
        }
        return Reply.notFound();
    }

    /** Whether the path names this school (its last segment is the app id). */
    private static boolean schoolOnly(SchoolServer s, Request r, String prefix) {
        String[] rest = r.rest(prefix);
        return rest.length == 1 && rest[0].equals(s.appId());
    }

    /** The student as the app keeps it: the school's record less the password and account state, with its photo. */
    private static JsonObject details(SchoolServer s, JsonObject student) {
        JsonObject details = student.deepCopy();
        details.remove("password");
        details.remove("valid_till");
        details.remove("disabled");
        JsonElement photo = s.data().getAsJsonObject("student_photos").get(student.get("app_user_id").getAsString());
        details.addProperty("image", photo == null ? "" : "https://" + SchoolServer.SCHOOL + PHOTOS + photo.getAsString());
        return details;
    }

    private static JsonObject userDetails(JsonObject student) {
        JsonObject user = new JsonObject();
        user.addProperty("valid_till", student.get("valid_till").getAsString());
        return user;
    }

    private static JsonArray list(SchoolServer s, String key) {
        if (!s.data().has(key)) s.data().add(key, new JsonArray());
        return s.data().getAsJsonArray(key);
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static Reply status(String status, String message) {
        JsonObject reply = status(status);
        reply.addProperty("message", message);
        return Reply.json(reply);
    }
}

/*
 * Stand-in, not part of the app: the leave-note requests of the school server stand-in (see SchoolServer).
 * POST /school/json/leave_notes (app_id, app_user_id, public_key): {"status":"true","message":[notes, newest first]}.
 * POST /school/json/leave_notes/send (the same, plus cause, detail, absent_from, absent_to as yyyy-MM-dd, images and
 * captions as JSON arrays): keeps the note, {"status":"true","message": what was noted}. A refusal: status "false".
 * Notes: "leave_notes" in stubs/data/leave_notes.json, per app_user_id.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Map;

public class LeaveNotesArea implements Area {
    @Override
    public void register(SchoolServer s) {
        s.route(SchoolServer.SCHOOL, "/school/json/leave_notes", r -> {
            String refusal = refusal(s, r);
            if (refusal != null) return status("false", refusal);
            JsonArray notes = notesOf(s, r.param("app_user_id"));
            JsonArray newestFirst = new JsonArray();
            for (int i = notes.size() - 1; i >= 0; i--) newestFirst.add(notes.get(i));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "true");
            reply.add("message", newestFirst);
            return Reply.json(reply);
        });
        s.route(SchoolServer.SCHOOL, "/school/json/leave_notes/send", r -> {
            String refusal = refusal(s, r);
            if (refusal != null) return status("false", refusal);
            if (r.param("cause").trim().isEmpty() || r.param("detail").trim().isEmpty()) {
                return status("false", "A leave note needs a cause and a detail.");
            }
            LocalDate from, to;
            try {
                from = LocalDate.parse(r.param("absent_from"));
                to = LocalDate.parse(r.param("absent_to"));
            } catch (DateTimeParseException e) {
                return status("false", "The dates must be given as yyyy-MM-dd.");
            }
            if (to.isBefore(from)) return status("false", "The leave cannot end before " + from + ".");
            JsonArray urls = JsonParser.parseString(r.param("images")).getAsJsonArray();
            JsonArray captions = JsonParser.parseString(r.param("captions")).getAsJsonArray();
            JsonArray images = new JsonArray();
            for (int i = 0; i < urls.size(); i++) {
                JsonObject image = new JsonObject();
                image.addProperty("caption", i < captions.size() ? captions.get(i).getAsString() : "");
                image.addProperty("file", urls.get(i).getAsString());
                images.add(image);
            }
            JsonObject note = new JsonObject();
            note.addProperty("id", String.valueOf(nextId(s)));
            note.addProperty("cause", r.param("cause"));
            note.addProperty("detail", r.param("detail"));
            note.addProperty("added_date", LocalDate.now().toString());
            note.addProperty("absent_from", from.toString());
            note.addProperty("absent_to", to.toString());
            note.add("images", images);
            notesOf(s, r.param("app_user_id")).add(note);
            long days = to.toEpochDay() - from.toEpochDay() + 1;
            return status("true", "Your leave note for " + days + (days == 1 ? " day" : " days") + ", " + from + " to " + to
                    + (images.size() > 0 ? ", with " + images.size() + " file(s)," : "") + " has been sent.");
        });
    }

    /** Why the request is refused, or null: another school, or an app user id and key that don't match. */
    private static String refusal(SchoolServer s, Request r) {
        if (!r.param("app_id").equals(s.appId())) return "No such school.";
        if (s.student(r.param("app_user_id"), r.param("public_key")) == null) return "Please log in again.";
        return null;
    }

    private static JsonArray notesOf(SchoolServer s, String appUserId) {
        JsonObject all = s.data().getAsJsonObject("leave_notes");
        if (!all.has(appUserId)) all.add(appUserId, new JsonArray());
        return all.getAsJsonArray(appUserId);
    }

    private static int nextId(SchoolServer s) {
        int max = 0;
        for (Map.Entry<String, JsonElement> e : s.data().getAsJsonObject("leave_notes").entrySet()) {
            for (JsonElement note : e.getValue().getAsJsonArray()) {
                max = Math.max(max, note.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }

    private static Reply status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return Reply.json(reply);
    }
}

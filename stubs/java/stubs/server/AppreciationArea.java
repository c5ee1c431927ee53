/*
 * Stand-in, not part of the app: the school server's appreciation requests (see SchoolServer). The entries students
 * sent, with the school's replies, are under "complaints" (stubs/data/appreciation.json); a sent entry is added there.
 *   POST /school/json/appreciation/<app id>  app_user_id, public_key -> {"status", "message": [that student's entries
 *        of type "feedback", each with its sender's name and reply_count]}
 *   POST /school/json/complain  type, title, description, section (the app id), created_by, public_key[, files (comma
 *        separated addresses)] -> {"status", "message": text to show}
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

public class AppreciationArea implements Area {
    private static final String LIST = "/school/json/appreciation/";

    @Override
    public void register(SchoolServer s) {
        s.route(SchoolServer.SCHOOL, LIST, request -> {
            String[] rest = request.rest(LIST);
            if (rest.length != 1 || !rest[0].equals(s.appId())) return Reply.notFound();
            JsonObject student = s.student(request.param("app_user_id"), request.param("public_key"));
            if (student == null) return answer(false, new JsonPrimitive("Please log in again"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("complaints")) {
                JsonObject entry = e.getAsJsonObject();
                if (!entry.get("created_by").equals(student.get("app_user_id"))
                        || !entry.get("type").getAsString().equals("feedback")) continue;
                JsonObject shown = entry.deepCopy();
                shown.add("name", student.get("name"));
                shown.addProperty("reply_count", String.valueOf(entry.getAsJsonArray("reply").size()));
                list.add(shown);
            }
            return answer(true, list);
        });

        s.route(SchoolServer.SCHOOL, "/school/json/complain", request -> {
            if (!request.path.equals("/school/json/complain") || !request.param("section").equals(s.appId())) return Reply.notFound();
            JsonObject student = s.student(request.param("created_by"), request.param("public_key"));
            if (student == null) return answer(false, new JsonPrimitive("Please log in again to send your message"));
            String type = request.param("type"), title = request.param("title");
            if (type.isEmpty() || request.param("description").isEmpty()) {
                return answer(false, new JsonPrimitive("Your message is empty"));
            }
            JsonArray all = s.data().getAsJsonArray("complaints");
            int id = 0;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonArray files = new JsonArray();
            for (String file : request.param("files").split(",")) if (!file.isEmpty()) files.add(file);
            JsonObject entry = new JsonObject();
            entry.addProperty("id", String.valueOf(id + 1));
            entry.addProperty("type", type);
            entry.add("created_by", student.get("app_user_id"));
            entry.addProperty("section", request.param("section"));
            entry.addProperty("feedback_title", title);
            entry.addProperty("feedback_msg", request.param("description"));
            entry.addProperty("added_date", LocalDate.now().toString());
            entry.addProperty("image", files.size() > 0 ? files.get(0).getAsString() : "");
            entry.add("files", files);
            entry.add("reply", new JsonArray());
            all.add(entry);
            return answer(true, new JsonPrimitive("Thank you, <b>" + student.get("name").getAsString() + "</b>: your "
                    + type + " \"" + title + "\" has reached the school."));
        });
    }

    private static Reply answer(boolean status, JsonElement message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(status));
        reply.add("message", message);
        return Reply.json(reply);
    }
}

/*
 * Stand-in, not part of the app: the school portal's reading materials (www.school-portal.example), as NotesFragment
 * asks for them: the subjects of the student's class, the materials of the class (newest date first, a page of
 * "page_size" items from an item offset, grouped by date) and the files themselves, served as small PDFs.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NotesArea implements Area {
    private static final String FILES = "/school/uploads/notes/";

    @Override
    public void register(SchoolServer s) {
        s.route(SchoolServer.PORTAL, "/school/userControlJson/subjectList", request -> {
            JsonObject student = student(s, request);
            if (student == null) return refusal();
            JsonArray data = new JsonArray();
            for (JsonElement subject : subjects(s, student)) {
                JsonObject o = new JsonObject();
                o.add("subject", subject);
                data.add(o);
            }
            return answer(data);
        });
        s.route(SchoolServer.PORTAL, "/school/userControlJson/readingMaterials", request -> {
            JsonObject student = student(s, request);
            if (student == null) return refusal();
            String subject = request.param("subject");
            List<JsonObject> materials = new ArrayList<>();
            for (JsonElement e : notes(s).getAsJsonArray("materials")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("class").equals(student.get("class"))
                        && (subject.equalsIgnoreCase("all") || m.get("subject").getAsString().equals(subject))) materials.add(m);
            }
            materials.sort(Comparator.comparing((JsonObject m) -> m.get("date").getAsString()).reversed()
                    .thenComparing(m -> m.get("id").getAsInt()));
            int offset = Integer.parseInt(request.param("offset"));
            int end = Math.min(materials.size(), offset + notes(s).get("page_size").getAsInt());
            JsonArray data = new JsonArray();
            JsonObject group = null;
            for (JsonObject m : materials.subList(Math.min(offset, end), end)) {
                if (group == null || !group.get("date").equals(m.get("date"))) {
                    group = new JsonObject();
                    group.add("date", m.get("date"));
                    group.add("materials", new JsonArray());
                    data.add(group);
                }
                JsonObject item = new JsonObject();
                for (String key : new String[]{"title", "subject", "file"}) item.add(key, m.get(key));
                group.getAsJsonArray("materials").add(item);
            }
            return answer(data);
        });
        s.route(SchoolServer.PORTAL, FILES, request -> {
            String url = "https://" + SchoolServer.PORTAL + request.path;
            for (JsonElement e : notes(s).getAsJsonArray("materials")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("file").getAsString().equals(url)) return new Reply(200, "application/pdf", pdf(m.get("title").getAsString()));
            }
            return Reply.notFound();
        });
    }

    private static JsonObject notes(SchoolServer s) {
        return s.data().getAsJsonObject("notes");
    }

    /** The student the form names, of this school; the portal asks for no key. */
    private static JsonObject student(SchoolServer s, Request request) {
        if (!request.param("app_id").equals(s.appId())) return null;
        for (JsonElement e : s.data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("app_user_id").getAsString().equals(request.param("app_user_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray subjects(SchoolServer s, JsonObject student) {
        JsonArray subjects = notes(s).getAsJsonObject("subjects").getAsJsonArray(student.get("class").getAsString());
        return subjects == null ? new JsonArray() : subjects;
    }

    private static Reply answer(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.add("data", data);
        return Reply.json(reply);
    }

    private static Reply refusal() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "false");
        reply.addProperty("message", "No such student in this school");
        return Reply.json(reply);
    }

    /** A one-page PDF showing the title. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}

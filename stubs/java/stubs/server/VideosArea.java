/*
 * Stand-in, not part of the app: the school's video list (www.school-app.example) and YouTube's Data API videos
 * list with the thumbnails it names (www.googleapis.com), from stubs/data/videos.json (see SchoolServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class VideosArea implements Area {
    private static final String LIST = "/school/json/videos/";
    private static final String THUMBNAILS = "/youtube/thumbnails/";

    @Override
    public void register(SchoolServer server) {
        // GET /school/json/videos/<appId>: the YouTube links the school posted
        server.route(SchoolServer.SCHOOL, LIST, request -> {
            String[] rest = request.rest(LIST);
            JsonObject reply = new JsonObject();
            if (rest.length == 1 && rest[0].equals(server.appId())) {
                reply.addProperty("status", "true");
                reply.add("message", server.data().getAsJsonArray("videos"));
            } else {
                reply.addProperty("status", "false");
                reply.addProperty("message", "No school with this id");
            }
            return Reply.json(reply);
        });
        // GET /youtube/v3/videos?id=a,b&part=snippet,...: the known ones of those ids, a snippet if asked for
        server.route(SchoolServer.YOUTUBE, "/youtube/v3/videos", request -> {
            // Without a part parameter this returns bare ids, where YouTube's API answers with a
            // 400 error, and no API key is asked for or checked.
            List<String> parts = Arrays.asList(request.param("part").split(","));
            JsonArray items = new JsonArray();
            for (String id : request.param("id").split(",")) {
                JsonObject known = youtubeVideo(server, id);
                if (known == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                if (parts.contains("snippet")) {
                    JsonObject high = new JsonObject();
                    // Only a title and a high thumbnail are given, where YouTube's snippet holds
                    // more fields and more sizes, with JPEG thumbnails on i.ytimg.com rather than
                    // PNGs from this host.
                    high.addProperty("url", "https://" + SchoolServer.YOUTUBE + THUMBNAILS + id + ".png");
                    JsonObject thumbnails = new JsonObject();
                    thumbnails.add("high", high);
                    JsonObject snippet = new JsonObject();
                    snippet.add("title", known.get("title"));
                    snippet.add("thumbnails", thumbnails);
                    item.add("snippet", snippet);
                }
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("items", items);
            return Reply.json(reply);
        });
        // GET /youtube/thumbnails/<id>.png: a plain tile in a colour of its own
        server.route(SchoolServer.YOUTUBE, THUMBNAILS, request -> {
            String[] rest = request.rest(THUMBNAILS);
            String id = rest.length == 1 ? rest[0].replaceFirst("\\.png$", "") : "";
            if (youtubeVideo(server, id) == null) return Reply.notFound();
            return new Reply(200, "image/png", png(0x404040 | (id.hashCode() & 0xBFBFBF)));
        });
    }

    private static JsonObject youtubeVideo(SchoolServer server, String id) {
        for (JsonElement e : server.data().getAsJsonArray("youtube_videos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static byte[] png(int rgb) throws IOException {
        // YouTube's high thumbnails are 480 by 360, and this tile is a tenth of that.
        BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

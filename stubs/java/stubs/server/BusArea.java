/*
 * Stand-in, not part of the app: the live bus route. On the school server, a student's morning and evening
 * routes, their GPS ids and the school's tracking account (bus_routes in bus.json); on the tracking provider
 * (www.bus-tracker.example), a login that hands out a token and the list of the account's buses, each where its
 * track puts it at the provider's clock: the bus runs its track's points in a loop, leg_seconds from one to the
 * next. The clock is bus_tracker.clock ("yyyy-MM-dd HH:mm:ss", which tests set) or else the machine's time.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

public class BusArea implements Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(SchoolServer s) {
        s.route(SchoolServer.SCHOOL, "/school/json/gps_details", request -> {
            if (!request.param("app_id").equals(s.appId())) return Reply.notFound();
            JsonObject reply = new JsonObject();
            JsonObject student = s.student(request.param("app_user_id"), request.param("public_key"));
            JsonElement routes = s.data().getAsJsonObject("bus_routes").get(request.param("app_user_id"));
            if (student == null) {
                reply.addProperty("status", "false");
                reply.addProperty("message", "Your session is not valid, please log in again");
            } else if (routes == null) {
                reply.addProperty("status", "false");
                reply.addProperty("message", "No bus route is assigned to you");
            } else {
                reply.addProperty("status", "true");
                reply.add("message", routes);
            }
            return Reply.json(reply);
        });

        s.route(SchoolServer.TRACKER, "/api/session", request -> {
            JsonObject tracker = s.data().getAsJsonObject("bus_tracker");
            for (JsonElement e : tracker.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("account").getAsString().equals(request.param("account"))
                        && account.get("key").getAsString().equals(request.param("key"))) {
                    String token = UUID.randomUUID().toString();
                    tracker.getAsJsonObject("sessions").addProperty(token, request.param("account"));
                    JsonObject reply = new JsonObject();
                    reply.addProperty("token", token);
                    return Reply.json(reply);
                }
            }
            return refused();
        });

        s.route(SchoolServer.TRACKER, "/api/devices", request -> {
            JsonObject tracker = s.data().getAsJsonObject("bus_tracker");
            JsonElement name = tracker.getAsJsonObject("sessions").get(request.param("token"));
            if (name == null) return refused();
            LocalDateTime now = tracker.has("clock")
                    ? LocalDateTime.parse(tracker.get("clock").getAsString(), TIME) : LocalDateTime.now().withNano(0);
            JsonArray devices = new JsonArray();
            for (JsonElement e : tracker.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (!account.get("account").getAsString().equals(name.getAsString())) continue;
                for (JsonElement id : account.getAsJsonArray("devices")) {
                    devices.add(device(id.getAsString(), tracker.getAsJsonObject("devices").getAsJsonObject(id.getAsString()), now));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("devices", devices);
            return Reply.json(reply);
        });
    }

    /** The bus where its track puts it at that time: between two points, in proportion to the leg's time gone. */
    private static JsonObject device(String id, JsonObject bus, LocalDateTime now) {
        JsonArray track = bus.getAsJsonArray("track");
        int n = track.size();
        double leg = bus.get("leg_seconds").getAsDouble();
        double at = (now.toLocalTime().toSecondOfDay() % (n * leg)) / leg;
        int i = (int) at;
        double f = at - i;
        JsonArray a = track.get(i).getAsJsonArray(), b = track.get((i + 1) % n).getAsJsonArray();
        JsonObject device = new JsonObject();
        device.addProperty("name", id);
        device.addProperty("lat", String.format(Locale.ROOT, "%.6f", a.get(0).getAsDouble() + f * (b.get(0).getAsDouble() - a.get(0).getAsDouble())));
        device.addProperty("lng", String.format(Locale.ROOT, "%.6f", a.get(1).getAsDouble() + f * (b.get(1).getAsDouble() - a.get(1).getAsDouble())));
        device.addProperty("time", now.format(TIME));
        return device;
    }

    private static Reply refused() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", "wrong account, key or token");
        return Reply.json(401, reply);
    }
}

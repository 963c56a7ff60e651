/*
 * Stand-in for the app's REST backend (the server behind network.APIClient), which can't be had
 * here. It keeps user accounts with passwords and the airspace zones it was seeded with, mints
 * Firebase custom tokens through the Auth stand-in, checks "Authorization: Bearer" ID tokens, and
 * writes drones and flights into the Firestore stand-in as the real backend would. It also serves
 * the sign-up page (settings' signup_url): with a Google ID token a plain HTML form for the new
 * account, whose POST creates it and leads to the app's <app_scheme>://login?email= link.
 * Dates in JSON are Unix seconds (as network.GsonRequest reads them).
 */
package standin;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Backend implements HttpHandler {

    /** A user account as the backend keeps it; tests may change its fields (status, expiredAt...). */
    public static class Account {
        public final String uid;
        public final String email;
        public volatile String password;
        public volatile String firstName, lastName, phone, licenseId;
        public volatile int status = 1;
        public volatile String deletedAt, expiredAt;
        public final Map<String, Object> meta = new ConcurrentHashMap<>();

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    /** An airspace zone; FUA zones are active only between from and to. */
    private static class Area {
        String id, name, type, severity;
        int heightFrom, heightTo;
        double[][] ring; // {lat, lon}
        Date from, to;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final List<Area> AREAS = new CopyOnWriteArrayList<>();
    private static final Map<String, Map<String, Object>> FLIGHTS = new ConcurrentHashMap<>();
    private static final Map<String, String> DRONE_OWNERS = new ConcurrentHashMap<>();
    /** The last flight number given; never reset, so every flight's name is distinct. */
    private static final AtomicLong FLIGHT_NUMBER = new AtomicLong();
    /** Heights at or above this (metres) are not met by open-category (low-altitude) flights. */
    private static final int LOW_ALTITUDE_LIMIT = 120;

    /** Creates (or resets the password of) the account with this e-mail. */
    public static Account seedUser(String email, String password) {
        Account account = account(email);
        if (account == null) {
            account = new Account(newId(), email, password);
            ACCOUNTS.put(account.uid, account);
        }
        account.password = password;
        return account;
    }

    /** The account with this e-mail, or null. */
    private static Account account(String email) {
        for (Account a : ACCOUNTS.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A permanent zone: type is its airspace class ("CTR", "P", "R", "NoDrone"...), severity
     * "info", "restriction" or "prohibition", heights in metres, then lat, lon pairs of its outline.
     * It is also published in the Firestore collection noDroneZone.
     */
    public static void seedZone(String id, String name, String type, String severity, int heightFrom, int heightTo, double... latLon) {
        Area area = area(id, name, type, severity, heightFrom, heightTo, latLon);
        AREAS.add(area);
        Map<String, Object> height = new HashMap<>();
        height.put("from", (long) heightFrom);
        height.put("to", (long) heightTo);
        height.put("fromUnit", "m");
        height.put("toUnit", "m");
        height.put("fromType", "AGL");
        height.put("toType", "AGL");
        List<Object> coordinates = new ArrayList<>();
        for (double[] p : area.ring) {
            Map<String, Object> v = new HashMap<>();
            v.put("lat", p[0]);
            v.put("lon", p[1]);
            coordinates.add(v);
        }
        Map<String, Object> feature = new HashMap<>();
        feature.put("type", "POLYGON");
        feature.put("coordinates", coordinates);
        feature.put("radius", 0.0);
        feature.put("height", height);
        long now = seconds(new Date());
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("userId", "");
        doc.put("type", "NO_DRONE_ZONE");
        doc.put("status", "PUBLISHED");
        doc.put("name", name);
        doc.put("created", now);
        doc.put("from", now);
        doc.put("to", now + TimeUnit.DAYS.toSeconds(3650));
        doc.put("duration", TimeUnit.DAYS.toSeconds(3650));
        doc.put("feature", feature);
        doc.put("messages", new ArrayList<>());
        FirebaseFirestore.getInstance().collection("noDroneZone").document(id).set(doc);
    }

    /** A temporary (FUA) zone, served by GET fua as GeoJSON and active from..to. */
    public static void seedFuaZone(String id, String name, Date from, Date to, int heightFrom, int heightTo, double... latLon) {
        Area area = area(id, name, "FUA", "restriction", heightFrom, heightTo, latLon);
        area.from = from;
        area.to = to;
        AREAS.add(area);
    }

    /** Forgets accounts, zones, flights and drones (not the Firestore documents). */
    public static void reset() {
        ACCOUNTS.clear();
        AREAS.clear();
        FLIGHTS.clear();
        DRONE_OWNERS.clear();
    }

    private static Area area(String id, String name, String type, String severity, int heightFrom, int heightTo, double[] latLon) {
        Area area = new Area();
        area.id = id;
        area.name = name;
        area.type = type;
        area.severity = severity;
        area.heightFrom = heightFrom;
        area.heightTo = heightTo;
        area.ring = new double[latLon.length / 2][];
        for (int i = 0; i < area.ring.length; i++) {
            area.ring[i] = new double[]{latLon[2 * i], latLon[2 * i + 1]};
        }
        return area;
    }

    private final String mBasePath;
    private final String mSignUpPath;
    /** The app's server client id: the audience of the Google ID tokens the sign-up page takes. */
    private final String mGoogleClientId;
    private final String mAppScheme;

    Backend(String basePath, String signUpPath, String googleClientId, String appScheme) {
        mBasePath = basePath.endsWith("/") ? basePath : basePath + "/";
        mSignUpPath = signUpPath;
        mGoogleClientId = googleClientId;
        mAppScheme = appScheme;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(mSignUpPath)) {
                signUp(ex);
                return;
            }
            if (!path.startsWith(mBasePath)) {
                error(ex, 404, "Not found");
                return;
            }
            path = path.substring(mBasePath.length());
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("auth")) {
                authenticate(ex);
                return;
            }
            if (method.equals("POST") && path.equals("password/recover")) {
                recover(ex);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String uid = auth != null && auth.startsWith("Bearer ")
                    ? FirebaseAuth.getInstance().verifyIdToken(auth.substring(7)) : null;
            Account account = uid != null ? ACCOUNTS.get(uid) : null;
            if (account == null) {
                error(ex, 401, "Unauthorized");
                return;
            }
            String route = method + " " + path.replaceAll("^(drones|zones)/.+$", "$1/{id}");
            String id = path.contains("/") ? path.substring(path.indexOf('/') + 1) : null;
            switch (route) {
                case "GET user": StandIns.sendJson(ex, 200, user(account)); return;
                case "PUT user": updateUser(ex, account); return;
                case "PUT user/meta": updateMeta(ex, account); return;
                case "PUT user/password": changePassword(ex, account); return;
                case "DELETE user":
                    account.status = 6;
                    account.deletedAt = iso(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    StandIns.sendJson(ex, 204, null);
                    return;
                case "DELETE user/deletion":
                    account.status = 1;
                    account.deletedAt = null;
                    StandIns.sendJson(ex, 204, null);
                    return;
                case "POST drones": createDrone(ex, account); return;
                case "DELETE drones/{id}": deleteDrone(ex, account, id); return;
                case "POST zones": createFlight(ex, account); return;
                case "PUT zones/{id}": updateFlight(ex, account, id); return;
                case "GET fua": StandIns.sendJson(ex, 200, fua()); return;
                case "GET restrictions": restrictions(ex); return;
                default: error(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        }
    }

    private void authenticate(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        Account account = account(str(body, "email"));
        if (account == null || account.status == 7 || !account.password.equals(str(body, "password"))) {
            error(ex, 401, "Wrong email or password");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", FirebaseAuth.getInstance().createCustomToken(account.uid));
        StandIns.sendJson(ex, 200, answer.toString());
    }

    private void recover(HttpExchange ex) throws IOException {
        Account account = account(str(JsonParser.parseString(StandIns.body(ex)).getAsJsonObject(), "email"));
        if (account == null) {
            error(ex, 404, "No account is registered with this e-mail address");
            return;
        }
        StandIns.sendJson(ex, 204, null); // the recovery e-mail would go out here
    }

    private String user(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.uid);
        o.addProperty("email", a.email);
        o.addProperty("phone", a.phone);
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("status", a.status);
        o.addProperty("licenseId", a.licenseId);
        o.addProperty("deletedAt", a.deletedAt);
        o.addProperty("expiredAt", a.expiredAt);
        o.add("meta", GSON.toJsonTree(a.meta));
        return GSON.toJson(o);
    }

    private void updateUser(HttpExchange ex, Account a) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        a.firstName = str(body, "firstName");
        a.lastName = str(body, "lastName");
        a.phone = str(body, "phone");
        a.licenseId = str(body, "licenseId");
        if (body.has("meta") && body.get("meta").isJsonObject()) {
            a.meta.putAll(toMap(body.getAsJsonObject("meta")));
        }
        StandIns.sendJson(ex, 200, user(a));
    }

    private void updateMeta(HttpExchange ex, Account a) throws IOException {
        a.meta.putAll(toMap(JsonParser.parseString(StandIns.body(ex)).getAsJsonObject()));
        StandIns.sendJson(ex, 200, user(a));
    }

    private void changePassword(HttpExchange ex, Account a) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        String newPassword = str(body, "newPassword");
        String refusal = passwordError(newPassword);
        if (!a.password.equals(str(body, "oldPassword"))) {
            error(ex, 400, "The current password is wrong");
        } else if (refusal != null) {
            error(ex, 400, refusal);
        } else {
            a.password = newPassword;
            StandIns.sendJson(ex, 200, user(a));
        }
    }

    private void createDrone(HttpExchange ex, Account a) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        String name = str(body, "displayName");
        if (name == null || name.isEmpty()) {
            error(ex, 400, "The drone needs a name");
            return;
        }
        String id = newId();
        Date created = new Date();
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("displayName", name);
        doc.put("status", 1L);
        doc.put("createdAt", created.getTime());
        doc.put("meta", body.has("meta") ? toMap(body.getAsJsonObject("meta")) : new HashMap<>());
        FirebaseFirestore.getInstance().collection("droneUser").document(a.uid).collection("drones").document(id).set(doc);
        DRONE_OWNERS.put(id, a.uid);
        JsonObject answer = GSON.toJsonTree(doc).getAsJsonObject();
        answer.addProperty("createdAt", seconds(created));
        StandIns.sendJson(ex, 200, answer.toString());
    }

    private void deleteDrone(HttpExchange ex, Account a, String id) throws IOException {
        if (!a.uid.equals(DRONE_OWNERS.get(id))) {
            error(ex, 404, "No such drone");
            return;
        }
        Map<String, Object> change = new HashMap<>();
        change.put("status", 0L);
        FirebaseFirestore.getInstance().collection("droneUser").document(a.uid).collection("drones").document(id).update(change);
        StandIns.sendJson(ex, 204, null);
    }

    private void createFlight(HttpExchange ex, Account a) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        boolean authorized = body.has("authorized") && body.get("authorized").getAsBoolean();
        JsonObject zone = body.getAsJsonObject("zone");
        if (zone == null || !zone.has("feature")) {
            flightError(ex, 400, "The flight has no area", new JsonArray());
            return;
        }
        Map<String, Object> flight = toMap(zone);
        String id = newId();
        long now = seconds(new Date());
        flight.put("id", id);
        flight.put("userId", a.uid);
        flight.put("name", String.format(Locale.US, "%06d", FLIGHT_NUMBER.incrementAndGet()));
        flight.put("created", now);
        flight.putIfAbsent("from", now);
        long from = ((Number) flight.get("from")).longValue();
        long to = flight.containsKey("to") ? ((Number) flight.get("to")).longValue()
                : from + ((Number) flight.getOrDefault("duration", 0L)).longValue();

        JsonArray messages = new JsonArray();
        boolean prohibited = false;
        boolean restricted = false;
        for (Area area : AREAS) {
            if (!conflicts(area, zone.getAsJsonObject("feature"), from, to)) {
                continue;
            }
            String severity = area.severity;
            if (severity.equals("prohibition") && authorized) {
                severity = "restriction";
            }
            prohibited |= severity.equals("prohibition");
            restricted |= severity.equals("restriction");
            messages.add(message(area, severity, now));
        }
        if (prohibited) {
            flightError(ex, 422, "The flight enters prohibited airspace", messages);
            return;
        }
        flight.put("status", restricted ? "PREPARED" : "PUBLISHED");
        flight.put("messages", toList(messages));
        FirebaseFirestore.getInstance().collection("zone").document(id).set(flight);
        FLIGHTS.put(id, flight);
        JsonObject answer = new JsonObject();
        answer.add("zone", GSON.toJsonTree(flight));
        answer.add("zoneMessage", messages);
        StandIns.sendJson(ex, 200, answer.toString());
    }

    private void updateFlight(HttpExchange ex, Account a, String id) throws IOException {
        JsonObject body = JsonParser.parseString(StandIns.body(ex)).getAsJsonObject();
        Map<String, Object> flight = FLIGHTS.get(id);
        if (flight == null || !a.uid.equals(flight.get("userId"))) {
            error(ex, 404, "No such flight");
            return;
        }
        Map<String, Object> change = new HashMap<>();
        long now = seconds(new Date());
        if (body.has("deactivate") && body.get("deactivate").getAsInt() == 1) {
            // Not yet confirmed or not yet started: cancelled; flying: finished now.
            boolean started = ((Number) flight.get("from")).longValue() <= now;
            change.put("status", flight.get("status").equals("PREPARED") || !started ? "ERASED" : "FINISHED");
            change.put("cancelledAt", now);
        } else if (body.has("approve") && body.get("approve").getAsInt() == 1) {
            if (!flight.get("status").equals("PREPARED")) {
                error(ex, 409, "The flight is not waiting for approval");
                return;
            }
            change.put("status", "PUBLISHED");
        } else {
            error(ex, 400, "Nothing to change");
            return;
        }
        flight.putAll(change);
        FirebaseFirestore.getInstance().collection("zone").document(id).update(change);
        StandIns.sendJson(ex, 200, GSON.toJson(flight));
    }

    private String fua() {
        JsonArray features = new JsonArray();
        for (Area area : AREAS) {
            if (area.from == null) {
                continue;
            }
            JsonObject properties = new JsonObject();
            properties.addProperty("NAME", area.name);
            properties.addProperty("TIME_FROM_REAL", iso(area.from, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            properties.addProperty("TIME_TO_REAL", iso(area.to, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            JsonArray ring = new JsonArray();
            for (int i = 0; i <= area.ring.length; i++) {
                double[] p = area.ring[i % area.ring.length];
                JsonArray position = new JsonArray();
                position.add(p[1]);
                position.add(p[0]);
                ring.add(position);
            }
            JsonArray coordinates = new JsonArray();
            coordinates.add(ring);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Polygon");
            geometry.add("coordinates", coordinates);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.addProperty("id", area.id);
            feature.add("properties", properties);
            feature.add("geometry", geometry);
            features.add(feature);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection.toString();
    }

    private void restrictions(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.query(ex);
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        boolean low = Boolean.parseBoolean(q.get("lowAltitude"));
        JsonArray items = new JsonArray();
        for (Area area : AREAS) {
            if ((low && area.heightFrom >= LOW_ALTITUDE_LIMIT) || !inside(lat, lon, lat, area.ring)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", area.id);
            item.addProperty("type", area.type);
            item.addProperty("name", area.name);
            JsonObject height = new JsonObject();
            height.addProperty("from", area.heightFrom + " m");
            height.addProperty("to", area.heightTo + " m");
            item.add("height", height);
            if (area.from != null) {
                item.addProperty("timeFromReal", iso(area.from, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                item.addProperty("timeToReal", iso(area.to, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
            item.addProperty("zoneType", area.from != null ? "FUA" : "NO_DRONE_ZONE");
            item.addProperty("zonePurpose", area.severity);
            item.addProperty("droneCategory", area.heightFrom < LOW_ALTITUDE_LIMIT ? "OPEN" : "SPECIFIC");
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("errors", new JsonArray());
        StandIns.sendJson(ex, 200, answer.toString());
    }

    /** The password rule: null when the password is taken, else why not. */
    private static String passwordError(String password) {
        return password == null || password.isEmpty() ? "The new password is empty" : null;
    }

    // ---- sign-up page ----

    /**
     * GET with ?token= shows the form for the Google account's email; its POST (token, password,
     * firstName, lastName) creates the account and redirects to the app's login link.
     */
    private void signUp(HttpExchange ex) throws IOException {
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> form = post ? StandIns.params(StandIns.body(ex)) : StandIns.query(ex);
        String token = form.getOrDefault("token", "");
        String email = googleEmail(token);
        if (email == null) {
            page(ex, 401, "<p>The Google sign-in is not valid. Sign in with Google again.</p>");
            return;
        }
        if (account(email) != null) {
            page(ex, 409, "<p>An account with " + html(email) + " already exists. Sign in instead.</p>");
            return;
        }
        String error = post ? passwordError(form.get("password")) : null;
        if (post && error == null) {
            Account account = seedUser(email, form.get("password"));
            account.firstName = form.get("firstName");
            account.lastName = form.get("lastName");
            ex.getResponseHeaders().set("Location", mAppScheme + "://login?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
            StandIns.send(ex, 303, null, null);
            return;
        }
        page(ex, error == null ? 200 : 400, (error == null ? "" : "<p>" + html(error) + "</p>")
                + "<form method=\"post\" action=\"" + html(mSignUpPath) + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + html(token) + "\">"
                + "<p>Email: " + html(email) + "</p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><label>First name <input name=\"firstName\" value=\"" + html(form.getOrDefault("firstName", "")) + "\"></label></p>"
                + "<p><label>Last name <input name=\"lastName\" value=\"" + html(form.getOrDefault("lastName", "")) + "\"></label></p>"
                + "<p><button type=\"submit\">Create account</button></p></form>");
    }

    /**
     * The verified email of a Google ID token issued to this app's client and not expired, or
     * null. The device's tokens here are unsigned (see the Google account stand-in).
     */
    private String googleEmail(String token) {
        // Only the payload, the second dot-separated part, is decoded, and the signature part is
        // never checked. Real Google ID tokens are signed by Google, and verifying them rejects a
        // token whose signature does not match Google's public keys.
        String[] parts = token.split("\\.");
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean valid = "https://accounts.google.com".equals(str(claims, "iss"))
                    && mGoogleClientId.equals(str(claims, "aud"))
                    && claims.get("exp").getAsLong() > seconds(new Date())
                    && claims.get("email_verified").getAsBoolean();
            String email = str(claims, "email");
            return valid && email != null && !email.isEmpty() ? email : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void page(HttpExchange ex, int status, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign up</title></head><body><h1>Sign up</h1>"
                + body + "</body></html>";
        StandIns.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private JsonObject message(Area area, String severity, long now) {
        JsonObject text = new JsonObject();
        text.addProperty("title", area.name);
        text.addProperty("text", "The flight enters " + area.type + " " + area.name + " ("
                + area.heightFrom + "-" + area.heightTo + " m): " + severity + ".");
        JsonObject channels = new JsonObject();
        channels.add("ui", text);
        channels.add("push", text);
        JsonObject texts = new JsonObject();
        texts.add("en", channels);
        StringBuilder wkt = new StringBuilder("POLYGON((");
        for (int i = 0; i <= area.ring.length; i++) {
            double[] p = area.ring[i % area.ring.length];
            double x = Math.toRadians(p[1]) * 6378137.0;
            double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p[0]) / 2)) * 6378137.0;
            wkt.append(i > 0 ? "," : "").append(String.format(Locale.US, "%.3f %.3f", x, y));
        }
        JsonObject geometry = new JsonObject();
        geometry.addProperty("wkt", wkt.append("))").toString());
        JsonObject conflict = new JsonObject();
        conflict.addProperty("type", area.type);
        conflict.add("geometry", geometry);
        JsonObject m = new JsonObject();
        m.addProperty("zoneId", area.id);
        m.addProperty("created", now);
        m.addProperty("type", severity.equals("info") ? "INFO" : "WARNING");
        m.addProperty("severity", severity);
        m.add("texts", texts);
        m.add("ndzTexts", new JsonObject());
        m.add("conflict", conflict);
        return m;
    }

    private void flightError(HttpExchange ex, int status, String message, JsonArray errors) throws IOException {
        JsonObject data = new JsonObject();
        data.add("errors", errors);
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", status);
        o.add("data", data);
        StandIns.sendJson(ex, status, o.toString());
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", status);
        StandIns.sendJson(ex, status, o.toString());
    }

    // ---- geometry: local plane in metres around the flight ----

    /** Whether the flight's area, heights and time meet the zone. */
    private static boolean conflicts(Area area, JsonObject feature, long from, long to) {
        if (area.from != null && (to <= seconds(area.from) || from >= seconds(area.to))) {
            return false;
        }
        JsonObject height = feature.getAsJsonObject("height");
        if (height != null && (metres(height, "from") >= area.heightTo || metres(height, "to") <= area.heightFrom)) {
            return false;
        }
        String type = str(feature, "type");
        List<double[]> points = new ArrayList<>();
        if ("CIRCLE".equals(type)) {
            JsonObject c = feature.getAsJsonObject("center");
            points.add(new double[]{c.get("lat").getAsDouble(), c.get("lon").getAsDouble()});
        } else {
            for (JsonElement e : feature.getAsJsonArray("coordinates")) {
                points.add(new double[]{e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lon").getAsDouble()});
            }
        }
        if (points.isEmpty()) {
            return false;
        }
        boolean polygon = "POLYGON".equals(type);
        double buffer = polygon ? 0 : feature.has("radius") ? feature.get("radius").getAsDouble() : 0;
        double lat0 = points.get(0)[0];
        for (double[] p : points) {
            if (inside(p[0], p[1], lat0, area.ring)) {
                return true;
            }
        }
        if (polygon) {
            double[][] own = points.toArray(new double[0][]);
            for (double[] p : area.ring) {
                if (inside(p[0], p[1], lat0, own)) {
                    return true;
                }
            }
        }
        int segments = polygon ? points.size() : Math.max(1, points.size() - 1);
        for (int i = 0; i < segments; i++) {
            double[] a = xy(points.get(i), lat0);
            double[] b = xy(points.get((i + 1) % points.size()), lat0);
            for (int j = 0; j < area.ring.length; j++) {
                double[] c = xy(area.ring[j], lat0);
                double[] d = xy(area.ring[(j + 1) % area.ring.length], lat0);
                if (segmentDistance(a, b, c, d) <= buffer) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double metres(JsonObject height, String end) {
        double value = height.has(end) ? height.get(end).getAsDouble() : 0;
        String unit = str(height, end + "Unit");
        return "ft".equals(unit) ? value * 0.3048 : "fl".equals(unit) ? value * 30.48 : value;
    }

    private static double[] xy(double[] latLon, double lat0) {
        double r = 6371000.0;
        return new double[]{Math.toRadians(latLon[1]) * r * Math.cos(Math.toRadians(lat0)), Math.toRadians(latLon[0]) * r};
    }

    private static boolean inside(double lat, double lon, double lat0, double[][] ring) {
        double[] p = xy(new double[]{lat, lon}, lat0);
        boolean in = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            double[] a = xy(ring[i], lat0);
            double[] b = xy(ring[j], lat0);
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    private static double segmentDistance(double[] a, double[] b, double[] c, double[] d) {
        if (cross(a, b, c) * cross(a, b, d) < 0 && cross(c, d, a) * cross(c, d, b) < 0) {
            return 0;
        }
        return Math.min(Math.min(pointDistance(a, c, d), pointDistance(b, c, d)),
                Math.min(pointDistance(c, a, b), pointDistance(d, a, b)));
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    private static double pointDistance(double[] p, double[] a, double[] b) {
        double dx = b[0] - a[0], dy = b[1] - a[1];
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / len));
        return Math.hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy);
    }

    // ---- JSON and small helpers ----

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** JSON to Firestore values: objects to maps, arrays to lists, whole numbers to Long. */
    private static Object toValue(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        } else if (e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        } else if (e.isJsonArray()) {
            return toList(e.getAsJsonArray());
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        } else if (p.isNumber()) {
            String s = p.getAsString();
            return s.matches("-?\\d+") ? (Object) Long.parseLong(s) : (Object) p.getAsDouble();
        }
        return p.getAsString();
    }

    private static Map<String, Object> toMap(JsonObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            Object value = toValue(entry.getValue());
            if (value != null) {
                map.put(entry.getKey(), value);
            }
        }
        return map;
    }

    private static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(toValue(e));
        }
        return list;
    }

    private static long seconds(Date date) {
        return TimeUnit.MILLISECONDS.toSeconds(date.getTime());
    }

    private static String iso(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }
}

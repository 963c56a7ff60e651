/*
 * Stand-in for the weather service (OpenWeather One Call form, read by network.OpenWeatherClient),
 * which can't be had here. It answers from the observations it was given: for the asked point, the
 * observations within 50 km become the hourly list (time order) and, grouped per UTC day, the
 * daily list. Times are Unix seconds; temperatures are taken as given (metric).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherServer implements HttpHandler {

    private static class Observation {
        double lat, lon, temp, windSpeed;
        long dt;
        int windDeg, conditionId;
        String main, description, icon;
    }

    private static final List<Observation> OBSERVATIONS = new CopyOnWriteArrayList<>();
    private static final double RANGE_METRES = 50000;

    /** Records one observation (conditionId/main/description/icon as the service's codes). */
    public static void observe(double lat, double lon, Date time, double temp, int windDeg, double windSpeed,
                               int conditionId, String main, String description, String icon) {
        Observation o = new Observation();
        o.lat = lat;
        o.lon = lon;
        o.dt = time.getTime() / 1000;
        o.temp = temp;
        o.windDeg = windDeg;
        o.windSpeed = windSpeed;
        o.conditionId = conditionId;
        o.main = main;
        o.description = description;
        o.icon = icon;
        OBSERVATIONS.add(o);
    }

    public static void reset() {
        OBSERVATIONS.clear();
    }

    private final String mKey;

    WeatherServer(String key) {
        mKey = key;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.query(ex);
        if (!mKey.equals(q.get("appid"))) {
            JsonObject error = new JsonObject();
            error.addProperty("cod", 401);
            error.addProperty("message", "Invalid API key.");
            StandIns.sendJson(ex, 401, error.toString());
            return;
        }
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        List<Observation> near = new ArrayList<>();
        for (Observation o : OBSERVATIONS) {
            if (distance(lat, lon, o.lat, o.lon) <= RANGE_METRES) {
                near.add(o);
            }
        }
        near.sort((a, b) -> Long.compare(a.dt, b.dt));
        JsonArray hourly = new JsonArray();
        TreeMap<Long, List<Observation>> days = new TreeMap<>();
        for (Observation o : near) {
            JsonObject h = conditions(o, o.dt);
            h.addProperty("temp", o.temp);
            hourly.add(h);
            days.computeIfAbsent(o.dt / 86400, d -> new ArrayList<>()).add(o);
        }
        JsonArray daily = new JsonArray();
        for (Map.Entry<Long, List<Observation>> day : days.entrySet()) {
            long noon = day.getKey() * 86400 + 43200;
            Observation midday = day.getValue().get(0);
            double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            double[] quarterSum = new double[4];
            int[] quarterCount = new int[4];
            for (Observation o : day.getValue()) {
                sum += o.temp;
                min = Math.min(min, o.temp);
                max = Math.max(max, o.temp);
                int quarter = (int) (o.dt % 86400 / 21600); // night, morning, day, evening
                quarterSum[quarter] += o.temp;
                quarterCount[quarter]++;
                if (Math.abs(o.dt - noon) < Math.abs(midday.dt - noon)) {
                    midday = o;
                }
            }
            double mean = sum / day.getValue().size();
            JsonObject temp = new JsonObject();
            temp.addProperty("day", quarterCount[2] > 0 ? quarterSum[2] / quarterCount[2] : mean);
            temp.addProperty("min", min);
            temp.addProperty("max", max);
            temp.addProperty("night", quarterCount[0] > 0 ? quarterSum[0] / quarterCount[0] : mean);
            temp.addProperty("eve", quarterCount[3] > 0 ? quarterSum[3] / quarterCount[3] : mean);
            temp.addProperty("morn", quarterCount[1] > 0 ? quarterSum[1] / quarterCount[1] : mean);
            JsonObject d = conditions(midday, noon);
            d.add("temp", temp);
            daily.add(d);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("lat", lat);
        answer.addProperty("lon", lon);
        answer.addProperty("timezone", "UTC");
        answer.addProperty("timezone_offset", 0);
        answer.add("hourly", hourly);
        answer.add("daily", daily);
        StandIns.sendJson(ex, 200, answer.toString());
    }

    private static JsonObject conditions(Observation o, long dt) {
        JsonObject weather = new JsonObject();
        weather.addProperty("id", o.conditionId);
        weather.addProperty("main", o.main);
        weather.addProperty("description", o.description);
        weather.addProperty("icon", o.icon);
        JsonArray list = new JsonArray();
        list.add(weather);
        JsonObject c = new JsonObject();
        c.addProperty("dt", dt);
        c.addProperty("wind_speed", o.windSpeed);
        c.addProperty("wind_deg", o.windDeg);
        c.add("weather", list);
        return c;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}

// Stand-in for OpenWeatherMap's daily forecast service (which can't be had here): serves, on 127.0.0.1
// at the given port (the app's weather_server_port setting), /data/2.5/forecast/daily?lat=&lon=&cnt=
// &units=&appid= in OpenWeatherMap's JSON. The forecast is computed from the position and the date:
// a yearly mean and seasonal swing that grow colder and wider with latitude, a day-to-day swing from
// the position and day, and humidity, clouds, rain or snow, pressure and wind from the same; in
// kelvin, or °F and mph (units=imperial), or °C and m/s (units=metric). No appid: 401.
package com.taldatra.weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {

    private final HttpServer mServer;

    /** Starts the service on 127.0.0.1:port. */
    public static WeatherServer start(int port) throws IOException {
        return new WeatherServer(port);
    }

    /** Starts the service on the port of the app's weather_server_port setting. */
    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"weather_server_port\"[^>]*>([^<]*)</string>").matcher(settings);
        if (!m.find()) throw new IllegalStateException("no setting weather_server_port");
        start(Integer.parseInt(m.group(1)));
        System.out.println("Weather stand-in on http://127.0.0.1:" + m.group(1) + "/data/2.5/forecast/daily");
    }

    private WeatherServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/data/2.5/forecast/daily", this::daily);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void daily(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (query.get("appid") == null || query.get("appid").isEmpty()) {
            answer(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            answer(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        int cnt = query.containsKey("cnt") ? Math.max(1, Math.min(16, Integer.parseInt(query.get("cnt")))) : 7;
        answer(exchange, 200, forecast(lat, lon, cnt, query.get("units"), LocalDate.now(ZoneOffset.UTC)));
    }

    /** The forecast for cnt days from the first one. */
    private static String forecast(double lat, double lon, int cnt, String units, LocalDate first) {
        StringBuilder json = new StringBuilder(String.format(Locale.US,
                "{\"city\":{\"name\":\"\",\"coord\":{\"lat\":%.4f,\"lon\":%.4f}},\"cod\":\"200\",\"cnt\":%d,\"list\":[",
                lat, lon, cnt));
        for (int i = 0; i < cnt; i++) {
            LocalDate date = first.plusDays(i);
            // °C: yearly mean and seasonal swing (warmest mid-July in the north, mid-January in the south)
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * Math.signum(lat);
            double mean = 28 - 0.45 * Math.abs(lat) + 0.3 * Math.abs(lat) * season;
            double swing = 6 * noise(lat, lon, date, 1);
            double humidity = Math.round(65 + 30 * noise(lat, lon, date, 2));
            double min = mean + swing - 6, max = mean + swing + 6;
            String main, description, icon;
            if (humidity >= 88) {
                boolean snow = max < 1;
                main = snow ? "Snow" : "Rain";
                description = snow ? "light snow" : "moderate rain";
                icon = snow ? "13d" : "10d";
            } else if (humidity >= 75) {
                main = "Clouds";
                description = "overcast clouds";
                icon = "04d";
            } else if (humidity >= 60) {
                main = "Clouds";
                description = "few clouds";
                icon = "02d";
            } else {
                main = "Clear";
                description = "sky is clear";
                icon = "01d";
            }
            double pressure = Math.round(1013 + 15 * noise(lat, lon, date, 3));
            double windMps = 4 + 3 * noise(lat, lon, date, 4);
            boolean imperial = "imperial".equals(units);
            json.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f,\"night\":%.2f,\"eve\":%.2f,\"morn\":%.2f},"
                            + "\"pressure\":%.0f,\"humidity\":%.0f,\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                            + "\"speed\":%.2f,\"clouds\":%.0f}",
                    date.atTime(12, 0).toEpochSecond(ZoneOffset.UTC),
                    temperature(max - 1, units), temperature(min, units), temperature(max, units),
                    temperature(min + 1, units), temperature(max - 3, units), temperature(min + 2, units),
                    pressure, humidity, main, description, icon,
                    imperial ? windMps * 2.23694 : windMps, Math.min(100, Math.max(0, (humidity - 40) * 2))));
        }
        return json.append("]}").toString();
    }

    private static double temperature(double celsius, String units) {
        if ("imperial".equals(units)) return celsius * 9 / 5 + 32;
        if ("metric".equals(units)) return celsius;
        return celsius + 273.15;
    }

    /** A value in [-1, 1] fixed by the position (to 0.1°), the day and the quantity. */
    private static double noise(double lat, double lon, LocalDate date, int quantity) {
        long h = Math.round(lat * 10) * 73856093L ^ Math.round(lon * 10) * 19349663L
                ^ date.toEpochDay() * 83492791L ^ quantity * 2654435761L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h & 0xffff) / 32767.5 - 1;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

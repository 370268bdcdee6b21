/*
 * Stand-in for the OpenWeatherMap servers (api.openweathermap.org), which these machines cannot
 * reach. It answers the two requests weatherlib 1.6 makes for the app, current weather
 * (/data/2.5/weather) and the daily forecast (/data/2.5/forecast/daily), for lat/lon queries,
 * in the JSON shape weatherlib's OpenWeatherMap parser reads. The weather is computed from the
 * request's coordinates and the date: temperature from latitude, season and local solar time,
 * sunrise and sunset from the sun's declination, the condition from a formula over place and day.
 * Every other request gets 404. It is used as an HTTP proxy: start it, then run the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 *   java -cp target/classes dd.watchmaster.stub.weather.WeatherServer 8089
 */
package dd.watchmaster.stub.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private static final String HOST = "api.openweathermap.org";
    private static final long DAY = 24 * 60 * 60;

    private HttpServer server;

    /**
     * Starts on the loopback interface; port 0 takes a free port.
     */
    public static WeatherServer start(int port) throws IOException {
        WeatherServer weatherServer = new WeatherServer();
        weatherServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        weatherServer.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        weatherServer.server.start();
        return weatherServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        WeatherServer weatherServer = start(port);
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        System.out.println("Weather stand-in for " + HOST + " on " + address + ":" + weatherServer.getPort()
                + " (use -Dhttp.proxyHost=" + address + " -Dhttp.proxyPort=" + weatherServer.getPort() + ")");
    }

    /**
     * The weather of one place on one day (and, for the current weather, one hour).
     */
    public static class Day {
        public long date;        // epoch seconds, 12:00 UTC of the day
        public double temp;      // Celsius
        public double min;
        public double max;
        public double morn;
        public double eve;
        public double night;
        public long sunrise;     // epoch seconds
        public long sunset;
        public int id;           // OpenWeatherMap condition id
        public String main;
        public String description;
        public String icon;      // two digits, without the d/n suffix
        public int humidity;     // percent
        public double pressure;  // hPa
        public double windSpeed; // m/s
        public double windDeg;
        public int clouds;       // percent
        public double rain;      // mm in 3h (1h: a third)
        public double snow;
    }

    /**
     * Computes the weather at (lat, lon) at the given instant. Temperatures follow latitude and the
     * season (day of year, opposite in the southern hemisphere) with a daily swing peaking at
     * 15:00 local solar time; the condition (and a day-to-day swing) comes from a hash of place
     * and day.
     */
    public static Day compute(double lat, double lon, Instant instant) {
        LocalDate date = instant.atZone(ZoneOffset.UTC).toLocalDate();
        int dayOfYear = date.getDayOfYear();
        long epochDay = date.toEpochDay();
        Day day = new Day();
        day.date = epochDay * DAY + DAY / 2;

        // a value in [0, 1) that changes with the place and the day
        double h = Math.sin(lat * 12.9898 + lon * 78.233 + epochDay * 37.719) * 43758.5453;
        h = h - Math.floor(h);

        // season: +1 in mid July and -1 in mid January in the north, the other way in the south
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat);
        // cloudy and wet days (high h) are cooler
        double mean = 27 - 0.3 * Math.abs(lat) + 0.2 * Math.abs(lat) * season - (h - 0.5) * 6;
        double swing = 4;
        day.min = mean - swing;
        day.max = mean + swing;
        day.morn = mean - swing * 0.5;
        day.eve = mean + swing * 0.5;
        day.night = mean - swing * 0.8;
        // local solar time in whole hours, so a reading holds for the hour
        long hourUtc = instant.getEpochSecond() / 3600 % 24;
        double solarHour = hourUtc + lon / 15;
        day.temp = mean + swing * Math.sin(2 * Math.PI * (solarHour - 9) / 24);

        // sunrise and sunset from the sun's declination and the hour angle at the horizon
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        double noonUtc = 12 - lon / 15;
        day.sunrise = epochDay * DAY + Math.round((noonUtc - hourAngle / 15) * 3600);
        day.sunset = epochDay * DAY + Math.round((noonUtc + hourAngle / 15) * 3600);

        boolean cold = mean < 1;
        day.clouds = (int) Math.round(h * 100);
        day.humidity = 35 + (int) Math.round(h * 60);
        day.pressure = Math.round((1028 - h * 30) * 10) / 10.0;
        day.windSpeed = Math.round((1 + 9 * Math.abs(Math.cos(h * 7 + lat))) * 10) / 10.0;
        day.windDeg = Math.round((h * 3600 + lon * 10) % 360);
        if (h < 0.2) {
            set(day, 800, "Clear", "clear sky", "01");
        } else if (h < 0.4) {
            set(day, 801, "Clouds", "few clouds", "02");
        } else if (h < 0.55) {
            set(day, 802, "Clouds", "scattered clouds", "03");
        } else if (h < 0.65) {
            set(day, 804, "Clouds", "overcast clouds", "04");
        } else if (h < 0.75) {
            if (cold) set(day, 600, "Snow", "light snow", "13");
            else set(day, 300, "Drizzle", "light intensity drizzle", "09");
        } else if (h < 0.85) {
            if (cold) set(day, 601, "Snow", "snow", "13");
            else set(day, 500, "Rain", "light rain", "10");
        } else if (h < 0.92) {
            if (cold) set(day, 602, "Snow", "heavy snow", "13");
            else set(day, 502, "Rain", "heavy intensity rain", "10");
        } else if (h < 0.96) {
            set(day, 211, "Thunderstorm", "thunderstorm", "11");
        } else {
            set(day, 741, "Fog", "fog", "50");
        }
        double precipitation = day.id < 700 ? Math.round((h - 0.6) * 200) / 10.0 : 0;
        if (cold) {
            day.snow = precipitation;
        } else {
            day.rain = precipitation;
        }
        return day;
    }

    private static void set(Day day, int id, String main, String description, String icon) {
        day.id = id;
        day.main = main;
        day.description = description;
        day.icon = icon;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String path = uri.getPath();
        int status = 404;
        String body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        boolean known = host != null && host.startsWith(HOST)
                && ("/data/2.5/weather".equals(path) || "/data/2.5/forecast/daily".equals(path))
                && query.containsKey("lat") && query.containsKey("lon");
        if (known && !query.containsKey("appid")) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (known) {
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("lon"));
                boolean metric = !"imperial".equals(query.get("units"));
                Instant now = Instant.now();
                if ("/data/2.5/weather".equals(path)) {
                    body = current(lat, lon, now, metric);
                } else {
                    int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
                    body = forecast(lat, lon, now, Math.max(1, Math.min(16, cnt)), metric);
                }
                status = 200;
            } catch (NumberFormatException e) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
            }
        }
        System.out.println("[weather] " + status + " " + uri);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Parameter names are lower-cased (OpenWeatherMap takes APPID and appid alike). */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.US),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static double temp(double celsius, boolean metric) {
        return round(metric ? celsius : celsius * 9 / 5 + 32);
    }

    private static double speed(double metersPerSecond, boolean metric) {
        return round(metric ? metersPerSecond : metersPerSecond * 2.23694);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String weatherArray(Day day, String suffix) {
        return String.format(Locale.US, "[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}]",
                day.id, day.main, day.description, day.icon, suffix);
    }

    private static String place(double lat, double lon) {
        return String.format(Locale.US, "%.2f,%.2f", lat, lon);
    }

    static String current(double lat, double lon, Instant now, boolean metric) {
        Day day = compute(lat, lon, now);
        long t = now.getEpochSecond();
        String suffix = day.sunrise < t && t < day.sunset ? "d" : "n";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "{\"coord\":{\"lon\":%s,\"lat\":%s},", lon, lat));
        sb.append("\"weather\":").append(weatherArray(day, suffix)).append(",\"base\":\"stations\",");
        sb.append(String.format(Locale.US,
                "\"main\":{\"temp\":%s,\"pressure\":%s,\"humidity\":%d,\"temp_min\":%s,\"temp_max\":%s},",
                temp(day.temp, metric), day.pressure, day.humidity, temp(day.min, metric), temp(day.max, metric)));
        sb.append(String.format(Locale.US, "\"wind\":{\"speed\":%s,\"deg\":%s},\"clouds\":{\"all\":%d},",
                speed(day.windSpeed, metric), day.windDeg, day.clouds));
        if (day.rain > 0) {
            sb.append(String.format(Locale.US, "\"rain\":{\"1h\":%s,\"3h\":%s},", round(day.rain / 3), day.rain));
        }
        if (day.snow > 0) {
            sb.append(String.format(Locale.US, "\"snow\":{\"3h\":%s},", day.snow));
        }
        sb.append(String.format(Locale.US,
                "\"dt\":%d,\"sys\":{\"country\":\"\",\"sunrise\":%d,\"sunset\":%d},\"id\":0,\"name\":\"%s\",\"cod\":200}",
                t, day.sunrise, day.sunset, place(lat, lon)));
        return sb.toString();
    }

    static String forecast(double lat, double lon, Instant now, int cnt, boolean metric) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US,
                "{\"city\":{\"id\":0,\"name\":\"%s\",\"coord\":{\"lon\":%s,\"lat\":%s},\"country\":\"\",\"population\":0},",
                place(lat, lon), lon, lat));
        sb.append(String.format(Locale.US, "\"cod\":\"200\",\"message\":0,\"cnt\":%d,\"list\":[", cnt));
        for (int i = 0; i < cnt; i++) {
            Day day = compute(lat, lon, now.plusSeconds(i * DAY));
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format(Locale.US,
                    "{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,\"eve\":%s,\"morn\":%s},",
                    day.date, temp(day.max - 1, metric), temp(day.min, metric), temp(day.max, metric),
                    temp(day.night, metric), temp(day.eve, metric), temp(day.morn, metric)));
            sb.append(String.format(Locale.US, "\"pressure\":%s,\"humidity\":%d,\"weather\":%s,",
                    day.pressure, day.humidity, weatherArray(day, "d")));
            sb.append(String.format(Locale.US, "\"speed\":%s,\"deg\":%s,\"clouds\":%d",
                    speed(day.windSpeed, metric), day.windDeg, day.clouds));
            if (day.rain > 0) {
                sb.append(String.format(Locale.US, ",\"rain\":{\"1h\":%s,\"3h\":%s}", round(day.rain / 3), day.rain));
            }
            if (day.snow > 0) {
                sb.append(String.format(Locale.US, ",\"snow\":{\"3h\":%s}", day.snow));
            }
            sb.append('}');
        }
        sb.append("]}");
        return sb.toString();
    }
}

// Stand-in for the map tile service (the offline maps' tile lists, api.tileservice.example, and the
// tile servers the synced URL patterns name; none can be had here): a small HTTP server on 127.0.0.1
// answering
//   GET /tilelist/<selector>/<sku>/list.json  the tiles of a region, {"<z>": {"<y>": [x, ...]}}, worked
//       out from the region's bounds and zooms in regions.txt beside this file (Google/OSM tile
//       numbers); asked with the app's Referer (http://android.tileservice.example/), else 403;
//   GET /tiles/<layer>/<z>/<x>/<y>.png        a 512x512 PNG drawn for that tile.
// Started by the tests that need it (start) and by the README's start command (main, which reads
// the port from the app's settings, tile_server_port in src/main/res/values/strings.xml).
package com.taldatra.tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class TileServer {

    /** The regions the service knows: "region selector= sku= latE6Min= latE6Max= lonE6Min= lonE6Max= minZoom= maxZoom=". */
    public static final File REGIONS_FILE = new File("stubs/com/taldatra/tileserver/regions.txt");

    private static final Pattern LIST = Pattern.compile("/tilelist/(\\d+)/([^/]+)/list\\.json");
    private static final Pattern TILE = Pattern.compile("/tiles/([A-Za-z0-9_]+)/(\\d{1,2})/(\\d{1,9})/(\\d{1,9})\\.png");

    private final HttpServer mHttp;
    private final Map<String, long[]> mRegions = new HashMap<>(); // "selector/sku" -> bounds and zooms

    private TileServer(int port) throws IOException {
        for (String line : Files.readAllLines(REGIONS_FILE.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("region ")) continue;
            Map<String, String> f = new HashMap<>();
            for (String pair : line.trim().split("\\s+")) {
                int eq = pair.indexOf('=');
                if (eq > 0) f.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            mRegions.put(f.get("selector") + "/" + f.get("sku"), new long[] {
                    Long.parseLong(f.get("latE6Min")), Long.parseLong(f.get("latE6Max")),
                    Long.parseLong(f.get("lonE6Min")), Long.parseLong(f.get("lonE6Max")),
                    Long.parseLong(f.get("minZoom")), Long.parseLong(f.get("maxZoom"))});
        }
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/tilelist/", this::tileList);
        mHttp.createContext("/tiles/", this::tile);
        mHttp.start();
    }

    /** Starts a server on 127.0.0.1:port. */
    public static TileServer start(int port) throws IOException {
        return new TileServer(port);
    }

    public void stop() {
        mHttp.stop(0);
    }

    private void tileList(HttpExchange exchange) throws IOException {
        Matcher m = LIST.matcher(exchange.getRequestURI().getPath());
        String referer = exchange.getRequestHeaders().getFirst("Referer");
        long[] r = m.matches() ? mRegions.get(m.group(1) + "/" + m.group(2)) : null;
        if (r == null) {
            answer(exchange, 404, null, null);
        } else if (referer == null || !referer.startsWith("http://android.tileservice.example/")) {
            answer(exchange, 403, null, null);
        } else {
            StringBuilder json = new StringBuilder("{");
            for (int z = (int) r[4]; z <= r[5]; z++) {
                int n = 1 << z;
                int xWest = tileX(r[2] * 1e-6, n), xEast = tileX(r[3] * 1e-6, n);
                int yNorth = tileY(r[1] * 1e-6, n), ySouth = tileY(r[0] * 1e-6, n);
                json.append(json.length() > 1 ? "," : "").append('"').append(z).append("\":{");
                for (int y = yNorth; y <= ySouth; y++) {
                    json.append(y > yNorth ? "," : "").append('"').append(y).append("\":[");
                    for (int x = xWest; x <= xEast; x++) {
                        json.append(x > xWest ? "," : "").append(x);
                    }
                    json.append(']');
                }
                json.append('}');
            }
            answer(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void tile(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        int z = m.matches() ? Integer.parseInt(m.group(2)) : -1;
        if (z < 0 || z > 30 || Integer.parseInt(m.group(3)) >= 1 << z || Integer.parseInt(m.group(4)) >= 1 << z) {
            answer(exchange, 404, null, null);
            return;
        }
        int x = Integer.parseInt(m.group(3)), y = Integer.parseInt(m.group(4));
        // a land colour per layer, lighter on every other tile, and the tile's edge
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color base = new Color(0x808080 | (m.group(1).hashCode() & 0x7f7f7f));
        g.setColor((x + y) % 2 == 0 ? base : base.brighter());
        g.fillRect(0, 0, 512, 512);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 511, 511);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        answer(exchange, 200, "image/png", png.toByteArray());
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static int tileX(double longitude, int n) {
        return Math.min(n - 1, (int) Math.floor((longitude + 180.0) / 360.0 * n));
    }

    private static int tileY(double latitude, int n) {
        double lat = Math.toRadians(latitude);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
        return Math.max(0, Math.min(n - 1, (int) Math.floor(y * n)));
    }

    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"tile_server_port\"[^>]*>([^<]*)</string>").matcher(settings);
        if (!m.find()) throw new IllegalStateException("no setting tile_server_port");
        int port = Integer.parseInt(m.group(1));
        start(port);
        System.out.println("Tile service stand-in on http://127.0.0.1:" + port + "/");
    }
}

// Stand-in for the Altitude Angel map data API (GET /v2/mapdata/geojson?n=&s=&w=&e=, header
// "Authorization: X-AA-ApiKey <key>") that AltitudeAngelRepository calls. Without a key it answers 401.
// With one it computes a GeoJSON FeatureCollection for the requested box: a restricted square around the
// box centre, an aerodrome circle at the centre and a power line across the box. Own code.
package standin.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class AltitudeAngelStandIn extends HttpStandIn {
    private static final String KEY_PREFIX = "X-AA-ApiKey ";

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"/v2/mapdata/geojson".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith(KEY_PREFIX) || auth.substring(KEY_PREFIX.length()).trim().isEmpty()) {
            send(exchange, 401, "application/json", "{\"error\":\"missing api key\"}");
            return;
        }
        Map<String, String> q = query(exchange);
        try {
            double n = Double.parseDouble(q.get("n")), s = Double.parseDouble(q.get("s"));
            double w = Double.parseDouble(q.get("w")), e = Double.parseDouble(q.get("e"));
            send(exchange, 200, "application/json", mapData(n, s, w, e));
        } catch (NullPointerException | NumberFormatException ex) {
            send(exchange, 400, "application/json", "{\"error\":\"n, s, w and e are required\"}");
        }
    }

    /** The zones of the box: the inner third as a restricted polygon, a centre circle of a quarter of the height, a line. */
    static String mapData(double n, double s, double w, double e) {
        double cLat = (n + s) / 2, cLng = (w + e) / 2;
        double w1 = w + (e - w) / 3, e1 = e - (e - w) / 3, s1 = s + (n - s) / 3, n1 = n - (n - s) / 3;
        double radius = (n - s) / 4 * 111195;
        return String.format(Locale.ROOT, "{\"type\":\"FeatureCollection\",\"features\":["
                        + "{\"type\":\"Feature\",\"id\":\"restricted\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
                        + "[[[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f]]]},"
                        + "\"properties\":{\"category\":\"airspace\",\"detailedCategory\":\"type:r\"}},"
                        + "{\"type\":\"Feature\",\"id\":\"aerodrome\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[%.6f,%.6f]},"
                        + "\"properties\":{\"category\":\"airport\",\"detailedCategory\":\"aerodrome\",\"radius\":%.1f}},"
                        + "{\"type\":\"Feature\",\"id\":\"powerline\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":"
                        + "[[%.6f,%.6f],[%.6f,%.6f]]},"
                        + "\"properties\":{\"category\":\"groundHazard\",\"detailedCategory\":\"power:line\","
                        + "\"strokeWidth\":2,\"strokeColor\":\"#ff8800\"}}]}",
                w1, s1, e1, s1, e1, n1, w1, n1, w1, s1, cLng, cLat, radius, w, cLat, e, cLat);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        System.out.println("Altitude Angel stand-in on 127.0.0.1:" + new AltitudeAngelStandIn().start(port));
    }
}

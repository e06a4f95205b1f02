// Stand-in for the no-fly-zone tile server that DownloadNoFlyZoneDataActivity downloads area.txt from
// (GET /resource/uploads/jsondataCN<jj><ii>, jj = longitude column, ii = latitude row of a 100 x 100 grid
// over China). It builds the tile from the grid indexes: a JSON array of GeoJSON FeatureCollections
// (the AAMapDataBean layout) with a prohibited square in the middle of the cell and an aerodrome circle
// at its centre. Own code.
package standin.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TileServerStandIn extends HttpStandIn {
    // The grid the app's getFlyArea uses
    private static final double START_LNG = 73.66d, END_LNG = 135.05d, START_LAT = 3.86d, END_LAT = 53.55d;
    private static final Pattern TILE = Pattern.compile("/resource/uploads/jsondataCN(\\d{2})(\\d{2})");

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            send(exchange, 404, "text/plain", "no such tile");
            return;
        }
        send(exchange, 200, "application/json", tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
    }

    /** The tile of longitude column j and latitude row i. */
    static String tile(int j, int i) {
        double dLng = (END_LNG - START_LNG) / 100, dLat = (END_LAT - START_LAT) / 100;
        double w = START_LNG + j * dLng, s = START_LAT + i * dLat;
        double cLng = w + dLng / 2, cLat = s + dLat / 2;
        double w1 = w + dLng / 4, e1 = w + dLng * 3 / 4, s1 = s + dLat / 4, n1 = s + dLat * 3 / 4;
        String id = String.format(Locale.ROOT, "CN%02d%02d", j, i);
        return String.format(Locale.ROOT, "[{\"type\":\"FeatureCollection\",\"features\":["
                        + "{\"type\":\"Feature\",\"id\":\"%s-p\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
                        + "[[[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f],[%.6f,%.6f]]]},"
                        + "\"properties\":{\"category\":\"airspace\",\"detailedCategory\":\"type:p\"}},"
                        + "{\"type\":\"Feature\",\"id\":\"%s-a\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[%.6f,%.6f]},"
                        + "\"properties\":{\"category\":\"airport\",\"detailedCategory\":\"aerodrome\",\"radius\":5000}}]}]",
                id, w1, s1, e1, s1, e1, n1, w1, n1, w1, s1, id, cLng, cLat);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        System.out.println("tile server stand-in on 127.0.0.1:" + new TileServerStandIn().start(port));
    }
}

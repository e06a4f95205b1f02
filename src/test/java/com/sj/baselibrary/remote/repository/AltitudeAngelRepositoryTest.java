/*
 * Calls AltitudeAngelRepository.getMapData against an AltitudeAngelStandIn on a free local port.
 * The port is selected through the system property named by RemoteManager.ALTITUDE_ANGEL_SERVER,
 * which SavedSettings records first and restores after the class. The first test checks the three
 * converted features: a polygon ring, a circle and a line. The second test checks how an HTTP
 * refusal and a failed connection surface.
 */
package com.sj.baselibrary.remote.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.RemoteManager;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SavedSettings;
import standin.web.AltitudeAngelStandIn;

@RunWith(RobolectricTestRunner.class)
public class AltitudeAngelRepositoryTest {
    private static AltitudeAngelStandIn server;
    private static SavedSettings settings;

    @BeforeClass
    public static void startServer() throws Exception {
        settings = new SavedSettings(RemoteManager.ALTITUDE_ANGEL_SERVER);
        server = new AltitudeAngelStandIn();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        settings.restore();
    }

    @Test
    public void getMapDataConvertsTheZonesOfTheBoxAroundThePosition() {
        System.setProperty(RemoteManager.ALTITUDE_ANGEL_SERVER, server.url());
        // The arguments are the key, latitude 22.5 and longitude 113.9, which the circle's centre
        // must echo.
        AAMapDataBean bean = Await.value(AltitudeAngelRepository.getMapData("key", 22.5, 113.9));
        List<FeaturesBean> features = bean.getFeatures();
        assertEquals(3, features.size());

        // the box is 2 km each way: the polygon is its middle third, the circle sits at the position
        List<LngLat> ring = features.get(0).getGeometry().getMMultiple().get(0);
        assertEquals(5, ring.size());
        // 2 km is about 0.018 degrees of latitude, and a third of that is 0.006. At latitude 22.5
        // it is about 0.0195 degrees of longitude, whose third is 0.0065. The 0.0005 tolerance
        // absorbs rounding.
        assertEquals(22.5 - 0.006, ring.get(0).getLatitude(), 0.0005);
        assertEquals(113.9 + 0.0065, ring.get(2).getLongitude(), 0.0005);
        LngLat centre = features.get(1).getGeometry().getSingle();
        assertEquals(22.5, centre.getLatitude(), 1e-5);
        assertEquals(113.9, centre.getLongitude(), 1e-5);
        // The radius must be 1000, give or take 5.
        assertEquals(1000, features.get(1).getProperties().getRadius(), 5);
        GeometryBean line = features.get(2).getGeometry();
        assertEquals(2, line.getMultiple().size());
        // The line's first point lies a full 0.0195 degrees west, on the box's edge.
        assertEquals(113.9 - 0.0195, line.getMultiple().get(0).getLongitude(), 0.0005);
    }

    @Test
    public void serverAndNetworkErrors() throws Exception {
        System.setProperty(RemoteManager.ALTITUDE_ANGEL_SERVER, server.url());
        // refused without a key: the repository turns the HTTP error into "Request error"
        assertEquals("Request error", Await.error(AltitudeAngelRepository.getMapData("", 22.5, 113.9)).getMessage());

        System.setProperty(RemoteManager.ALTITUDE_ANGEL_SERVER, Await.closedUrl());
        // A failed connection keeps its IOException rather than being rewrapped like the HTTP
        // error above.
        assertTrue(Await.error(AltitudeAngelRepository.getMapData("key", 22.5, 113.9)) instanceof IOException);
    }
}

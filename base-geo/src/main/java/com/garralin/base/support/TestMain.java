/*
 * Runs a manual check of area computation. It builds and prints a URL, reads a hard-coded WKT
 * polygon, tags it with SRID 4490 and prints the area that TerranAreaCGCS2000 returns.
 */
package com.garralin.base.support;

import com.garralin.base.support.ellipsoid.TerranAreaCGCS2000;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import java.net.URL;

public class TestMain {

    public static void main(String[] args) throws Exception {

        URL urlr = new URL("http://ss.sysu.edu.cn/InformationSystem/");
        System.out.println(urlr.toString());

        String wkt = "POLYGON ((116.21278950384274 39.90557982319698, 116.21177234433465 39.90610963061354, 116.21106912279264 39.90264172209895, 116.21399502548638 39.902612822554126, 116.21629305278306 39.905011479365406, 116.21278950384274 39.90557982319698))";

        Geometry geometry = null;

        WKTReader reader = new WKTReader();
        // Keeps only the part after the first ';'. An EWKT string like "SRID=4490;POLYGON(...)" is
        // reduced to plain WKT, which WKTReader accepts.
        if (wkt.contains(";")) {
            wkt = wkt.split(";")[1];
        }
        geometry = reader.read(wkt);
        geometry.setSRID(4490);

        TerranAreaCGCS2000 terranAreaCGCS2000 = new TerranAreaCGCS2000();
        Double area = terranAreaCGCS2000.area(geometry);

        System.out.println(area);

    }

}

/*
 * Checks TerranAreaCGCS2000 areas against known values within 0.05 percent. One check reads
 * TestMain's printed output, and the other measures a small polygon given in CGCS2000 geographic
 * coordinates.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.base.support.ellipsoid.TerranAreaCGCS2000;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

class TerranAreaCGCS2000Test {

    @Test
    void testMainPrintsTheEllipsoidArea() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so output still works after
        // main fails.
        System.setOut(new PrintStream(buffer, true));
        try {
            TestMain.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buffer.toString().trim().split("\\R");
        // Only the last printed line is read; the tolerance is 105658.5 times 0.0005, about 52.8.
        assertEquals(105658.5, Double.parseDouble(lines[lines.length - 1]), 105658.5 * 0.0005);
    }

    @Test
    void polygonAcrossZonesIsMeasuredInBoth() throws Exception {
        // The box spans 118.49 to 118.51 degrees east, across 118.5, where 3-degree zones 39 and
        // 40 meet (central meridians 117 and 120). At 30 degrees north, 0.02 by 0.01 degrees is
        // about 1.93 km by 1.11 km, which gives the expected 2139042 square metres.
        Geometry polygon = new WKTReader().read(
                "POLYGON ((118.49 30.00, 118.51 30.00, 118.51 30.01, 118.49 30.01, 118.49 30.00))");
        polygon.setSRID(4490);
        assertEquals(2139042, new TerranAreaCGCS2000().area(polygon), 2139042 * 0.0005);
        polygon.setSRID(4326);
        // 4326 is not among the CGCS2000 codes, and area must throw for a geometry tagged with it.
        assertThrows(RuntimeException.class, () -> new TerranAreaCGCS2000().area(polygon));
    }
}

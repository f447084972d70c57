package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

/**
 * Stand-in for GeoTools' factory finder (not served): a default JTS geometry factory.
 */
public class JTSFactoryFinder {

    public static GeometryFactory getGeometryFactory() {
        return new GeometryFactory();
    }
}

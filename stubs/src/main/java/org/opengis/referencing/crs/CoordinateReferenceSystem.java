package org.opengis.referencing.crs;

import org.opengis.referencing.ReferenceIdentifier;

/**
 * Stand-in for GeoTools' OpenGIS API (not served): a coordinate reference system; see
 * org.geotools.referencing.CRS for the proj4j-backed implementation.
 */
public interface CoordinateReferenceSystem {
    ReferenceIdentifier getName();
}

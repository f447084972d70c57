package org.opengis.referencing.crs;

/**
 * Stand-in for GeoTools' OpenGIS API (not served): a projected coordinate reference system.
 */
public interface ProjectedCRS extends CoordinateReferenceSystem {
}

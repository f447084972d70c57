package org.opengis.referencing;

/**
 * Stand-in for GeoTools' OpenGIS API (not served): the name of a coordinate reference system.
 */
public interface ReferenceIdentifier {
    String getCode();
}

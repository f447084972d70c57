/*
 * Copies the geometry, then rewrites only x and y of each coordinate through the transform, one
 * point per call; any z value is kept unchanged.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.operation.MathTransform;

/**
 * Stand-in for GeoTools' JTS utilities (not served): transforms every coordinate of a copy of the
 * geometry.
 */
public class JTS {

    public static Geometry transform(Geometry geom, MathTransform transform) {
        Geometry result = geom.copy();
        result.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                double[] point = {seq.getX(i), seq.getY(i)};
                transform.transform(point, 0, point, 0, 1);
                seq.setOrdinate(i, 0, point[0]);
                seq.setOrdinate(i, 1, point[1]);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return result;
    }
}

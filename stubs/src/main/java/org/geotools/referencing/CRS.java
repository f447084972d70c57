/*
 * Wraps proj4j systems so that decode, findMathTransform and getName fit the OpenGIS interfaces;
 * unlike GeoTools, where EPSG:4326 decodes latitude-first unless longitude-first order is forced.
 */
package org.geotools.referencing;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;

/**
 * Stand-in for GeoTools' CRS (not served): EPSG codes are decoded and transformed by proj4j with
 * its EPSG database. Coordinates are always (x, y), that is (longitude, latitude) or (easting,
 * northing).
 */
public class CRS {

    private static final CRSFactory FACTORY = new CRSFactory();

    /**
     * "EPSG:4490" and the like; the name code of the result is that text.
     */
    public static CoordinateReferenceSystem decode(String code) {
        org.locationtech.proj4j.CoordinateReferenceSystem crs = FACTORY.createFromName(code);
        return crs.isGeographic() ? new Proj4jCRS(crs) : new Proj4jProjectedCRS(crs);
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) {
        CoordinateTransform transform = new CoordinateTransformFactory()
                .createTransform(((Proj4jCRS) source).crs, ((Proj4jCRS) target).crs);
        // Reads and writes interleaved 2D pairs; with numPts 2, srcPts[srcOff] to srcPts[srcOff +
        // 3] are x0, y0, x1, y1.
        return (srcPts, srcOff, dstPts, dstOff, numPts) -> {
            ProjCoordinate in = new ProjCoordinate();
            ProjCoordinate out = new ProjCoordinate();
            for (int i = 0; i < numPts; i++) {
                in.setValue(srcPts[srcOff + 2 * i], srcPts[srcOff + 2 * i + 1]);
                transform.transform(in, out);
                dstPts[dstOff + 2 * i] = out.x;
                dstPts[dstOff + 2 * i + 1] = out.y;
            }
        };
    }

    private static class Proj4jCRS implements CoordinateReferenceSystem {
        final org.locationtech.proj4j.CoordinateReferenceSystem crs;

        Proj4jCRS(org.locationtech.proj4j.CoordinateReferenceSystem crs) {
            this.crs = crs;
        }

        @Override
        public org.opengis.referencing.ReferenceIdentifier getName() {
            return crs::getName;
        }
    }

    private static class Proj4jProjectedCRS extends Proj4jCRS implements ProjectedCRS {
        Proj4jProjectedCRS(org.locationtech.proj4j.CoordinateReferenceSystem crs) {
            super(crs);
        }
    }
}

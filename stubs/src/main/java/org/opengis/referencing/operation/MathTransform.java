package org.opengis.referencing.operation;

/**
 * Stand-in for GeoTools' OpenGIS API (not served): transforms numPts (x, y) pairs from srcPts into
 * dstPts.
 */
public interface MathTransform {
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
}

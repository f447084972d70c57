/*
 * Computes the ellipsoidal surface area, in square metres, of CGCS2000 polygons given either in a
 * projected zone system or in geographic coordinates (SRID 4490). Geographic input is cut into
 * 3-degree zone strips, and each piece is reprojected into its zone's CRS and measured separately
 * before the results are summed. For projected input, each ring vertex is inverted back to
 * latitude and longitude in arc-seconds, long edges are densified first, and an ellipsoidal series
 * adds up a signed area edge by edge. Arithmetic goes through MyBigDecimal, which keeps about 28
 * significant digits, while every sine, cosine, tangent and square root is taken in double.
 */
package com.garralin.base.support.ellipsoid;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose only mutable state is the package-visible UseRHO flag, which changes how every
 * angle conversion below scales its values.
 */
@Service
public class TerranAreaCGCS2000 {
    // 定义大数保留位数
    private static final int BigDecimalDefaultScale = 28;
    // 定义常量
    private final MyBigDecimal ZERO = new MyBigDecimal("0.000000000001");
    /**
     * When UseRHO is false, every conversion between radians, degrees and seconds divides or
     * multiplies by this 15-significant-digit value, so converted angles carry its truncation.
     */
    private final MyBigDecimal PI = new MyBigDecimal("3.14159265358979");
    private final MyBigDecimal aRadius = new MyBigDecimal("6378137.0");
    /**
     * Semi-minor axis in metres; CalcEllipseArea squares it, which makes the area unit square
     * metres.
     */
    private final MyBigDecimal bRadius = new MyBigDecimal("6356752.31414036");
    private final MyBigDecimal ParaAF = new MyBigDecimal("1.0").divide(new MyBigDecimal("298.257222101"));
    /**
     * Used below, through the alias e, as the variable of the polynomials ParamA to ParamE, up to
     * its fourth power.
     */
    private final MyBigDecimal ParaE1 = new MyBigDecimal("0.0066943800229");
    /**
     * GetBL_Sec multiplies this by cos² of the footpoint latitude to form n1.
     */
    private final MyBigDecimal ParaE2 = new MyBigDecimal("0.00673949677548");
    /**
     * GetBL_Sec divides this by v to get the radius N that scales y1 into yn.
     */
    private final MyBigDecimal paraC = new MyBigDecimal("6399593.62586");// c:极点的子午线曲率半径
    /**
     * Parak0 to Parak4 are read only in ComputeXY2BL_Sec: Parak0 times the northing gives a first
     * angle, and odd powers of that angle's sine, weighted by Parak1 to Parak4, correct it into
     * the footpoint latitude bf.
     */
    private final MyBigDecimal Parak0 = new MyBigDecimal("1.57048761144159E-07");
    private final MyBigDecimal Parak1 = new MyBigDecimal("5.05250178820567E-03");
    private final MyBigDecimal Parak2 = new MyBigDecimal("2.98472900956587E-05");
    private final MyBigDecimal Parak3 = new MyBigDecimal("2.41626669230084E-07");
    private final MyBigDecimal Parak4 = new MyBigDecimal("2.22241238938534E-09");
    /**
     * Read only when UseRHO is true.
     */
    private final MyBigDecimal RHO = new MyBigDecimal("206264.8062471"); // 1弧度所对应的秒值
    private final MyBigDecimal e = ParaE1;
    private final MyBigDecimal decimal1_0 = new MyBigDecimal("1.0"); // 1.0
    private final MyBigDecimal decimal2 = new MyBigDecimal("2"); // 2.0
    private final MyBigDecimal decimal3_0 = new MyBigDecimal("3.0"); // 3.0
    private final MyBigDecimal decimal5_0 = new MyBigDecimal("5.0"); // 5.0
    private final MyBigDecimal decimal6_0 = new MyBigDecimal("6.0"); // 6.0
    private final MyBigDecimal decimal7_0 = new MyBigDecimal("7.0"); // 7.0
    private final MyBigDecimal decimal9_0 = new MyBigDecimal("9.0"); // 9.0
    private final MyBigDecimal decimal15_0 = new MyBigDecimal("15.0"); // 15.0
    private final MyBigDecimal decimal21_0 = new MyBigDecimal("21.0"); // 21.0
    private final MyBigDecimal decimal30_0 = new MyBigDecimal("30.0"); // 30.0
    private final MyBigDecimal decimal45_0 = new MyBigDecimal("45.0"); // 45.0
    private final MyBigDecimal decimal80_0 = new MyBigDecimal("80.0"); // 80.0
    private final MyBigDecimal decimal35_0 = new MyBigDecimal("35.0"); // 35.0
    private final MyBigDecimal decimal112_0 = new MyBigDecimal("112.0"); // 112.0
    private final MyBigDecimal decimal180_0 = new MyBigDecimal("180.0"); // 180.0
    private final MyBigDecimal decimal420_0 = new MyBigDecimal("420.0"); // 420.0
    private final MyBigDecimal decimal630_0 = new MyBigDecimal("630.0"); // 630.0
    private final MyBigDecimal decimal2304_0 = new MyBigDecimal("2304.0"); // 2304.0
    /**
     * In lowest terms 1 + e/2 + 3e²/8 + 5e³/16 + 35e⁴/128 (from 3/6, 30/80, 35/112 and 630/2304);
     * it weights the first, added term of the area series.
     */
    private final MyBigDecimal ParamA = decimal1_0.add(
            decimal3_0.divide(decimal6_0).multiply(e)).add(
            decimal30_0.divide(decimal80_0).multiply(e).multiply(e)).add(
            decimal35_0.divide(decimal112_0).multiply(e).multiply(e).multiply(
                    e)).add(
            decimal630_0.divide(decimal2304_0).multiply(e).multiply(e)
                    .multiply(e).multiply(e));
    /**
     * Reduces to e/6 + 3e²/16 + 3e³/16 + 35e⁴/192; it weights the second term, which is
     * subtracted.
     */
    private final MyBigDecimal ParamB = decimal1_0.divide(decimal6_0)
            .multiply(e).add(
                    decimal15_0.divide(decimal80_0).multiply(e).multiply(e))
            .add(decimal21_0.divide(decimal112_0).multiply(e).multiply(e)
                    .multiply(e)).add(
                    decimal420_0.divide(decimal2304_0).multiply(e).multiply(e)
                            .multiply(e).multiply(e));
    /**
     * Reduces to 3e²/80 + e³/16 + 5e⁴/64; it weights the third, added term.
     */
    private final MyBigDecimal ParamC = decimal3_0.divide(decimal80_0)
            .multiply(e).multiply(e).add(
                    decimal7_0.divide(decimal112_0).multiply(e).multiply(e)
                            .multiply(e)).add(
                    decimal180_0.divide(decimal2304_0).multiply(e).multiply(e)
                            .multiply(e).multiply(e));
    /**
     * Reduces to e³/112 + 5e⁴/256; it weights the fourth, subtracted term.
     */
    private final MyBigDecimal ParamD = decimal1_0.divide(decimal112_0)
            .multiply(e).multiply(e).multiply(e).add(
                    decimal45_0.divide(decimal2304_0).multiply(e).multiply(e)
                            .multiply(e).multiply(e));
    /**
     * Equals 5e⁴/2304; it weights the fifth, added term.
     */
    private final MyBigDecimal ParamE = decimal5_0.divide(decimal2304_0)
            .multiply(e).multiply(e).multiply(e).multiply(e);

    private final boolean ProjectDataXYReserve4Digist = true;

    // 超过70米的边需要插值
    private final boolean InterpolationThan70Meters = true;

    /***
     * 计算多边形的面积（带号自动计算，输入的多边形可以跨带号）。
     * @param pGeometry 输入的多边形图形
     * @return 多边形的面积
     */
    public double area(Geometry pGeometry) {
        // The SRID must map to a supported CGCS2000 entry; otherwise the call fails before any
        // geometry work is done.
        int srid = pGeometry.getSRID();
        CGCS2000ReferenceEnum crsEnum = CGCS2000ReferenceEnum.getByWKID(srid);
        if (crsEnum == CGCS2000ReferenceEnum.NotSupport) {
            throw new RuntimeException("不支持的坐标系：" + srid);
        }
        CoordinateReferenceSystem crs = crsEnum.referenceSystem;
        // A projected CRS already holds zone coordinates, so the shape is measured directly; any
        // other CRS is treated as geographic and split by zone first.
        if (crs instanceof ProjectedCRS) {
            return calculateTerranArea(pGeometry);
        } else { // 3度分带地理坐标系
            // clipByDH3 throws unless the SRID is 4490, so a supported non-projected CRS with
            // another SRID fails here.
            Map<Integer, Geometry> mapDHGeos = clipByDH3(pGeometry);
            if (mapDHGeos == null || mapDHGeos.size() == 0) {
                return 0;
            }
            double totalArea = 0;
            for (Map.Entry<Integer, Geometry> entry : mapDHGeos.entrySet()) { // 遍历每个多边形
                // 根据度带找到此面图形应使用的投影坐标系
                CGCS2000ReferenceEnum referenceEnum = CGCS2000ReferenceEnum.getByDH(entry.getKey());
                if (referenceEnum == CGCS2000ReferenceEnum.NotSupport) {
                    throw new RuntimeException("未找到3度分带【"+entry.getKey()+"】度带的坐标系！");
                }
                CoordinateReferenceSystem prjCSR = referenceEnum.referenceSystem;
                // 找出图形落在此度带内的部分
                Geometry dhPolygon = entry.getValue();
                // Intersecting with the original shape keeps only the part inside this zone; a
                // zone that the envelope touches but the shape does not gives an empty result and
                // is skipped.
                Geometry interGeom = pGeometry.intersection(dhPolygon);
                if(interGeom == null || interGeom.isEmpty() || !interGeom.isValid()){
                    continue;
                }
                // 转成投影坐标系并计算
                interGeom.setSRID(pGeometry.getSRID());
                Geometry prjGeometry = project(interGeom, prjCSR);
                // calculateTerranArea looks the CRS up again by SRID, so the projected piece is
                // tagged with its zone's WKID.
                prjGeometry.setSRID(referenceEnum.wkid);
                double area = calculateTerranArea(prjGeometry);
                totalArea += area;

            }
            return totalArea;
        }
    }


    /**
     * The CRS name code becomes the zone string strdh, which calcPolygonArea parses as the zone
     * number; geometries other than Polygon and MultiPolygon fall through both branches and give
     * 0.
     */
    private double calculateTerranArea(Geometry pGeometry) {
        MyBigDecimal areaSum = new MyBigDecimal("0");
        int srid = pGeometry.getSRID();
        CoordinateReferenceSystem crs = CGCS2000ReferenceEnum.getByWKID(srid).referenceSystem;
        String strdh = crs.getName().getCode();

        if ((pGeometry instanceof Polygon)) {
            Polygon polygon = (Polygon) pGeometry;
            areaSum = calcPolygonArea(polygon, strdh);
        } else if ((pGeometry instanceof MultiPolygon)) {
            MultiPolygon multiPolygon = (MultiPolygon) pGeometry;
            int numGeometries = multiPolygon.getNumGeometries();
            for (int i = 0; i < numGeometries; i++) {
                Polygon polygon = (Polygon) multiPolygon.getGeometryN(i);
                if (polygon == null || polygon.isEmpty()) {
                    continue;
                }
                MyBigDecimal area = calcPolygonArea(polygon, strdh);
                areaSum = areaSum.add(area);
            }
        }

        // Parts are summed with their signs before abs, so each part adds with the sign given by
        // its own ring order; the total is rounded HALF_UP to 6 decimals and then made
        // non-negative.
        MyBigDecimal areaLast = Round(areaSum, 6).abs();
        return areaLast.doubleValue();
    }

    private MyBigDecimal calcPolygonArea(Polygon polygon, String strdh) {
        // 计算外圈的面积
        Coordinate[] exteriorCoordinates = polygon.getExteriorRing()
                .getCoordinates();
        // 判断是否是投影坐标系 投影坐标系是否是西安80(DH=-1)或2000(DH=0)
        double y = exteriorCoordinates[0].x;
        MyBigDecimal exteriorArea = new MyBigDecimal("0");
        MyBigDecimal dh = null;
        // Only the first vertex's easting is read: up to 6 integer characters means it has no zone
        // prefix, e.g. 512345.6 gives "512345" and DH 0, or DH -1 when strdh is "-1", while
        // 39512345.6 gives 8 characters and takes the other branch; a minus sign counts as a
        // character.
        if (String.valueOf((int) y).length() <= 6) {
            // 投影坐标系dh=0
            if ("-1".equals(strdh)) {
                // 西安80的反算
                exteriorArea = CalcEllipseArea(exteriorCoordinates,
                        new MyBigDecimal("0"), new MyBigDecimal("-1"));
            } else {
                // 2000的反算
                exteriorArea = CalcEllipseArea(exteriorCoordinates,
                        new MyBigDecimal("0"), new MyBigDecimal("0"));
            }
        } else if (String.valueOf((int) y).length() > 6) {
            // The zone is taken from strdh when it parses as a number; otherwise it is the digits
            // before the last six of the easting, e.g. "39512345" keeps "39".
            try {
                // The BigDecimal(String) constructor throws NumberFormatException on non-numeric
                // text, which sends control to the fallback.
                dh = new MyBigDecimal(strdh);
            } catch (Exception e) {
                String yStr = String.valueOf((int) y);
                int subLength = yStr.length() - 6;
                dh = new MyBigDecimal(yStr.substring(0, subLength));
            }
            exteriorArea = CalcEllipseArea(exteriorCoordinates,
                    new MyBigDecimal("0"), dh);
        }
        // 判断是否有内圈，如果有就计算内圈的面积
        int numInterior = polygon.getNumInteriorRing();
        MyBigDecimal interiorArea = new MyBigDecimal("0");
        if (numInterior > 0) {
            MyBigDecimal area = new MyBigDecimal("0");
            // Each hole's signed area is added to the shell's, so a hole lowers the total only
            // when its vertex order makes its result opposite in sign to the shell's.
            for (int i = 0; i < numInterior; i++) {
                Coordinate[] interiorCoordinates = polygon
                        .getInteriorRingN(i).getCoordinates();
                // Each hole repeats the zone test on its own first vertex; dh is reassigned only
                // in the prefixed branch.
                y = interiorCoordinates[0].x;
                if (String.valueOf((int) y).length() <= 6) {
                    // 投影坐标系dh=0
                    if ("-1".equals(strdh)) {
                        // 西安80的反算
                        area = CalcEllipseArea(interiorCoordinates,
                                new MyBigDecimal("0"), new MyBigDecimal("-1"));
                    } else {
                        // 2000的反算
                        area = CalcEllipseArea(interiorCoordinates,
                                new MyBigDecimal("0"), new MyBigDecimal("0"));
                    }
                } else if (String.valueOf((int) y).length() > 6) {
                    try {
                        dh = new MyBigDecimal(strdh);
                    } catch (Exception e) {
                        String yStr = String.valueOf((int) y);
                        int subLength = yStr.length() - 6;
                        dh = new MyBigDecimal(yStr.substring(0, subLength));
                    }
                    area = CalcEllipseArea(interiorCoordinates,
                            new MyBigDecimal("0"), dh);
                }
                interiorArea = interiorArea.add(area);
            }
        }
        return exteriorArea.add(interiorArea);
    }


    /**
     * 计算椭球面积
     *
     * @param PointCollection 地理点集合
     * @param CenterL_degree  中央经线的角度
     * @param DH              带号
     * @return
     */
    private MyBigDecimal CalcEllipseArea(Coordinate[] PointCollection,
                                         MyBigDecimal CenterL_degree, MyBigDecimal DH) {

        // Both callers pass 0, so CenterL_arc is 0 and the longitudes from GetBL_Sec stay relative
        // to the zone's central meridian; the closed-ring sum below does not change when every
        // longitude is shifted by the same amount.
        MyBigDecimal CenterL_arc = TransSecToArc(CenterL_degree);
        MyBigDecimal areaSum = new MyBigDecimal("0");
        // 经、纬度秒为单位
        Coordinate pPoint1 = null;
        Coordinate pPoint2 = null;

        // 控制循环的直接变量
        int nCount = PointCollection.length; // 循环的次数小于总点数

        // 中间变量，变量为弧度
        MyBigDecimal B = null;
        MyBigDecimal L = null;
        MyBigDecimal B1 = null;
        MyBigDecimal L1 = null;


        // Pairs each vertex with the next one and never wraps from the last back to the first, so
        // the ring must repeat its first point at the end, as JTS rings do.
        for (int i = 0; i < nCount - 1; i++) {

            // 获得当前点对象
            pPoint1 = PointCollection[i];

            // 获得下一个点对象
            pPoint2 = PointCollection[i + 1];

            // 插值处理
            int interpolationCount = 0; // 两插值点之间的插值点数量
            MyBigDecimal maxLen = new MyBigDecimal("70");
            // Edge length is planar, measured in the coordinate units of the input.
            MyBigDecimal lineLenth = MyBigDecimal
                    .valueOf(Math.sqrt(Math.pow(pPoint2.x - pPoint1.x, 2) + Math.pow(pPoint2.y - pPoint1.y, 2)));
            // Only edges longer than 70 units with DH of 0 or more are densified, using
            // floor(length/70) inserted points: a 200 m edge gives 2.857, so 2 points and three
            // sub-edges of about 66.7 m, and every sub-edge then stays under 70.
            if (lineLenth.compareTo(maxLen) > 0 && DH.compareTo(new MyBigDecimal("-1")) > 0) {
                interpolationCount = (int) lineLenth.divide(maxLen).doubleValue();
            }
            List<Coordinate> listPoints = new ArrayList<Coordinate>();

            listPoints.add(pPoint1);
            for (int j = 0; j < interpolationCount; j++) {
                // Inserted points lie on the straight edge at the fractions (j+1)/(count+1) of its
                // length.
                double x = pPoint1.x + (pPoint2.x - pPoint1.x) * ((double) (j + 1) / (interpolationCount + 1));
                double y = pPoint1.y + (pPoint2.y - pPoint1.y) * ((double) (j + 1) / (interpolationCount + 1));
                Coordinate tempCoordinate = new Coordinate(x, y);
                listPoints.add(tempCoordinate);
            }
            listPoints.add(pPoint2);


            for (int k = 0; k < listPoints.size() - 1; k++) {
                Coordinate p1 = listPoints.get(k);
                Coordinate p2 = listPoints.get(k + 1);
                // The northing comes first: the point's y is passed as x and its x as y.
                BLStruct blStruct = ComputeXY2BL_Sec(MyBigDecimal.valueOf(p1.y),
                        MyBigDecimal.valueOf(p1.x),
                        CenterL_arc, DH);
                BLStruct blStruct1 = ComputeXY2BL_Sec(MyBigDecimal.valueOf(p2.y),
                        MyBigDecimal.valueOf(p2.x),
                        CenterL_arc, DH);

                // 得到两点坐标的弧度值
                B = TransSecToArc(blStruct.getB());
                L = TransSecToArc(blStruct.getL());
                B1 = TransSecToArc(blStruct1.getB());
                L1 = TransSecToArc(blStruct1.getL());

                // 计算面积
                MyBigDecimal AreaVal = null;
                MyBigDecimal lDifference = null;
                MyBigDecimal bDifference = null;
                MyBigDecimal bSum = null;
                MyBigDecimal[] ItemValue = new MyBigDecimal[5];

                // bDifference is half the latitude change and bSum is the mean latitude;
                // lDifference is the mean longitude, not a difference.
                bDifference = (B1.subtract(B)).divide(new MyBigDecimal("2.0"));
                bSum = (B1.add(B)).divide(new MyBigDecimal("2.0"));
                lDifference = (L1.add(L)).divide(new MyBigDecimal("2.0"));

                // RadDiffVal is 2b² times the mean longitude, the common factor of all five terms.
                MyBigDecimal RadDiffVal = decimal2.multiply(bRadius)
                        .multiply(lDifference).multiply(bRadius);

                // 1).计算第一项
                MyBigDecimal cosVal = MyBigDecimal.valueOf(Math.cos(bSum.doubleValue()));

                MyBigDecimal sinVal = MyBigDecimal.valueOf(Math.sin(bDifference
                        .doubleValue()));
                ItemValue[0] = (RadDiffVal.multiply(ParamA))
                        .multiply(cosVal).multiply(sinVal);
                // 2).计算第二项
                ItemValue[1] = RadDiffVal
                        .multiply(ParamB)
                        .multiply(
                                MyBigDecimal.valueOf(Math.sin(decimal3_0.multiply(bDifference)
                                        .doubleValue())))
                        .multiply(
                                MyBigDecimal.valueOf(Math.cos(decimal3_0.multiply(bSum)
                                        .doubleValue())));

                // 3).计算第3项
                ItemValue[2] = RadDiffVal
                        .multiply(ParamC)
                        .multiply(
                                MyBigDecimal.valueOf(Math.sin(decimal5_0.multiply(bDifference)
                                        .doubleValue())))
                        .multiply(
                                MyBigDecimal.valueOf(Math.cos(decimal5_0.multiply(bSum)
                                        .doubleValue())));

                // 4). 计算第4项
                ItemValue[3] = RadDiffVal
                        .multiply(ParamD)
                        .multiply(
                                MyBigDecimal.valueOf(Math.sin(decimal7_0.multiply(bDifference)
                                        .doubleValue())))
                        .multiply(
                                MyBigDecimal.valueOf(Math.cos(decimal7_0.multiply(bSum)
                                        .doubleValue())));

                // 5). 计算第5项
                ItemValue[4] = RadDiffVal
                        .multiply(ParamE)
                        .multiply(
                                MyBigDecimal.valueOf(Math.sin(decimal9_0.multiply(bDifference)
                                        .doubleValue())))
                        .multiply(
                                MyBigDecimal.valueOf(Math.cos(decimal9_0.multiply(bSum)
                                        .doubleValue())));

                // 6).获得有符号的面积

                AreaVal = ItemValue[0].subtract(ItemValue[1]).add(ItemValue[2])
                        .subtract(ItemValue[3]).add(ItemValue[4]);

                // The sign of the sum follows the direction of travel, so tracing the same ring
                // the other way flips it.
                areaSum = areaSum.add(AreaVal);
            }
        }

        return areaSum;
    }

    /**
     * @param x
     * @param y
     * @param center_arc
     * @param DH
     * @return 反算经度,纬度
     */
    private BLStruct ComputeXY2BL_Sec(MyBigDecimal x, MyBigDecimal y, MyBigDecimal center_arc,
                                      MyBigDecimal DH) {
        BLStruct blStruct = null;

        // 换带的投影坐标转经纬度坐标
        if (DH.compareTo(new MyBigDecimal("0")) >= 0) {

            // Projected input is rounded to 4 decimal places before the inversion.
            x = Round(x, 4);
            y = Round(y, 4);
            // y1 removes the 500000 offset and the zone prefix, e.g. easting 39512345.6789 with DH
            // 39 gives 39512345.6789 − 500000 − 39000000 = 12345.6789.
            MyBigDecimal y1 = (y.subtract(new MyBigDecimal("500000")))
                    .subtract(DH.multiply(new MyBigDecimal("1000000")));
            // This local e hides the eccentricity field; here it is Parak0 times the northing.
            MyBigDecimal e = Parak0.multiply(x);
            MyBigDecimal se = MyBigDecimal.valueOf(Math.sin(e.doubleValue()));

            // bf is that first angle plus its cosine times an odd series in its sine with
            // alternating signs.
            MyBigDecimal bf = e.add(MyBigDecimal.valueOf(Math.cos(e.doubleValue())).multiply(
                    (Parak1.multiply(se)).subtract(Parak2.multiply(se).multiply(se).multiply(se))
                            .add(Parak3.multiply(se).multiply(se).multiply(se).multiply(se).multiply(se))
                            .subtract(Parak4.multiply(se).multiply(se).multiply(se).multiply(se).multiply(se)
                                    .multiply(se).multiply(se))));
            // 通过bf和y1计算参数
            blStruct = GetBL_Sec(y1, bf, center_arc);
        } else {
            // 不换带的投影坐标转经纬度坐标
            MyBigDecimal decimal60 = new MyBigDecimal("60");
            // DH below 0 takes the inputs as degrees and turns them into seconds, e.g. 30.5 × 3600
            // = 109800, rounded to 6 decimals, with no inversion at all.
            MyBigDecimal B = Round(x.multiply(decimal60).multiply(decimal60), 6);
            MyBigDecimal L = Round(y.multiply(decimal60).multiply(decimal60), 6);
            blStruct = new BLStruct(B, L);
        }

        return blStruct;
    }

    /**
     * Turns the footpoint latitude bf and the reduced easting y1 into latitude and longitude in
     * arc-seconds, using the series in the two block comments; the longitude is the series plus
     * center_arc, so it is relative to whatever center_arc is.
     */
    private BLStruct GetBL_Sec(MyBigDecimal y1, MyBigDecimal bf, MyBigDecimal center_arc) {

        // t,n1,v,n,yn,vt值是根据下列两式分别实现的
        MyBigDecimal t = MyBigDecimal.valueOf(Math.tan(bf.doubleValue()));
        // n1 is ParaE2 times cos² bf.
        MyBigDecimal n1 = MyBigDecimal.valueOf(Math.cos(bf.doubleValue())).multiply(ParaE2)
                .multiply(MyBigDecimal.valueOf(Math.cos(bf.doubleValue())));
        // v = sqrt(1 + n1), so N = paraC / v and vt = v²·t.
        MyBigDecimal v = MyBigDecimal.valueOf(Math.sqrt((n1.add(new MyBigDecimal("1.0"))).doubleValue()));

        MyBigDecimal N = paraC.divide(v);
        MyBigDecimal yn = y1.divide(N);
        MyBigDecimal vt = v.multiply(t).multiply(v);
        /*
         * B的反算公式:
         * B=bf-vt*yn*yn/2+vt*(5+3*t*t+n1-9*n1*t*t)*yn*yn*yn*yn/24-
         * vt*(61+90*t*t+45*t*t*t*t)*yn*yn*yn*yn*yn*yn/720
         */
        MyBigDecimal t2 = t.multiply(t);
        MyBigDecimal decimal2_0 = new MyBigDecimal("2.0");
        MyBigDecimal decimal5_0 = new MyBigDecimal("5.0");
        MyBigDecimal decimal3_0 = new MyBigDecimal("3.0");
        MyBigDecimal decimal9_0 = new MyBigDecimal("9.0");
        MyBigDecimal decimal24_0 = new MyBigDecimal("24.0");
        MyBigDecimal decimal61_0 = new MyBigDecimal("61.0");
        MyBigDecimal decimal90_0 = new MyBigDecimal("90.0");
        MyBigDecimal decimal45_0 = new MyBigDecimal("45.0");
        MyBigDecimal decimal720_0 = new MyBigDecimal("720.0");


        // Follows the first block formula term by term; only the order of the factors differs,
        // e.g. yn·vt·yn/2 for vt·yn²/2.
        MyBigDecimal B_arc = bf
                .subtract(yn.multiply(vt).multiply(yn).divide(decimal2_0))
                .add(decimal5_0.add(decimal3_0.multiply(t2)).add(n1)
                        .subtract(decimal9_0.multiply(n1).multiply(t2)).multiply(yn)
                        .multiply(vt).multiply(yn).multiply(yn).multiply(yn).divide(decimal24_0))
                .subtract(
                        decimal61_0.add(decimal90_0.multiply(t2))
                                .add(decimal45_0.multiply(t2).multiply(t2))
                                .multiply(yn).multiply(vt).multiply(yn).multiply(yn)
                                .multiply(yn).multiply(yn).multiply(yn).divide(decimal720_0));

        // 转为秒
        MyBigDecimal B_sec = Round(TransArcToSec(B_arc), 6);

        /*
         * L的反算公式:
         * L=yn/cos(bf)-(1+2*t*t+n1)*yn*yn*yn/(6*cos(bf))+
         * (5+28*t*t+24*t*t*t*t+6*n1+8*n1*t*t)*yn*yn*yn*yn*yn/(120*cos(bf))+center_arc
         */
        MyBigDecimal decimal1 = new MyBigDecimal("1");
        MyBigDecimal decimal1_0 = new MyBigDecimal("1.0");
        MyBigDecimal decimal6_0 = new MyBigDecimal("6.0");
        MyBigDecimal decimal28_0 = new MyBigDecimal("28.0");
        MyBigDecimal decimal8_0 = new MyBigDecimal("8.0");
        MyBigDecimal decimal120_0 = new MyBigDecimal("120.0");
        // cbf is 1/cos bf, which the block formula writes as division by cos(bf).
        MyBigDecimal cbf = decimal1.divide(MyBigDecimal.valueOf(Math.cos(bf.doubleValue())));

        // Follows the second block formula, with cbf in place of the division by cos(bf).
        MyBigDecimal L_arc = (cbf.multiply(yn))
                .subtract((decimal1_0.add(decimal2_0.multiply(t2)).add(n1)).multiply(cbf)
                        .multiply(yn).multiply(yn).multiply(yn).divide(decimal6_0))
                .add(decimal5_0
                        .add(decimal28_0.multiply(t2)).add(decimal24_0.multiply(t2).multiply(t2))
                        .add(decimal6_0.multiply(n1))
                        .add(decimal8_0.multiply(n1).multiply(t2)).multiply(cbf)
                        .multiply(yn).multiply(yn).multiply(yn).multiply(yn)
                        .multiply(yn).divide(decimal120_0))
                .add(center_arc);// 此处要加上中央经线的弧度值

        // 转为秒
        MyBigDecimal L_sec = Round(TransArcToSec(L_arc), 6);

        // 为了方便并减去负数，此处保留6位小数。

        return new BLStruct(B_sec, L_sec);
    }

    // 是否使用RHO（1弧度对应的秒）进行换算
    boolean UseRHO = false;

    // 弧度转换为度,有正负
    public MyBigDecimal TransArcToDegree(MyBigDecimal arc) {


        // UseRHO picks RHO (seconds per radian) or PI for every conversion here; the two routes
        // agree only to the precision of those constants.
        if (UseRHO) {
            return arc.multiply(RHO).divide(new MyBigDecimal("3600"));

        } else {
            // E.g. an arc equal to PI gives exactly 180.
            return arc.multiply(new MyBigDecimal("180")).divide(PI);
        }

    }

    // 度转换为弧度
    public MyBigDecimal TransDegreeToArc(MyBigDecimal degree) {

        if (UseRHO) {
            return degree.multiply(new MyBigDecimal("3600"))
                    .divide(RHO);
        } else {
            // E.g. 180 degrees gives PI back.
            return degree.multiply(PI).divide(new MyBigDecimal("180"));
        }
    }

    // 弧度为单位转换为秒.有正负
    private MyBigDecimal TransArcToSec(MyBigDecimal arc) {
        if (UseRHO) {
            return arc.multiply(RHO);
        } else {
            // E.g. 1 radian gives 180/PI·3600, about 206264.8 seconds.
            return arc.multiply(new MyBigDecimal("180.0"))
                    .divide(PI).multiply(new MyBigDecimal("3600.0"));
        }
    }

    // 秒为单位转弧度.有正负
    private MyBigDecimal TransSecToArc(MyBigDecimal sec) {

        if (UseRHO) {
            return sec.divide(RHO);
        } else {
            // E.g. 3600 seconds is 1 degree, which gives PI/180.
            return sec.divide(new MyBigDecimal("3600")).multiply(PI)
                    .divide(new MyBigDecimal("180.0"));
        }

    }

    // 四舍五入保留decimalNumber位小数
    private MyBigDecimal Round(MyBigDecimal number, int decimalNumber) {
        // BigDecimal HALF_UP rounds ties away from zero, e.g. 2.5 becomes 3 and −2.5 becomes −3 at
        // 0 decimals.
        return number.setScale(decimalNumber, RoundingMode.HALF_UP);
    }
    private double Round(double number, int decimalNumber) {
        double pow10decimal = Math.pow(10, decimalNumber);
        return Math.round(number * pow10decimal) / pow10decimal;
    }

    /**
     * 对图形进行坐标转换，转换之前需要设置原始坐标系
     *
     * @param geom    图形
     * @param prjCSR 要转换的坐标系
     * @return 投影后的图形，转换了坐标系。
     */
    private Geometry project(Geometry geom, CoordinateReferenceSystem prjCSR) {
        try {
            // 目标坐标系不能为空
            if (prjCSR == null) {
                throw new RuntimeException("目标坐标系为空！");
            }

            CGCS2000ReferenceEnum srourceCRSEnum = CGCS2000ReferenceEnum.getByWKID(geom.getSRID());
            if(srourceCRSEnum == CGCS2000ReferenceEnum.NotSupport){
                throw new RuntimeException("不支持的坐标系：" + geom.getSRID());
            }
            // 如果坐标系是相同的，则直接返回图形。
            if (srourceCRSEnum.referenceSystem == prjCSR) {
                return geom;
            }

            MathTransform transform = CRS.findMathTransform(srourceCRSEnum.referenceSystem, prjCSR);
            return JTS.transform(geom, transform);
        } catch (Exception e) {
            // Every failure, including the two checks above, is printed and then thrown again as a
            // RuntimeException that carries only the original message.
            e.printStackTrace();
            throw new RuntimeException("几何投影转换失败：" + e.getMessage());
        }
    }

    /**
     * @Description 根据图形的范围，生成此图形横跨的所有3度带多边形
     */
    private Map<Integer, Geometry> clipByDH3(Geometry geom) {
        if(geom.getSRID() != 4490){
            throw new RuntimeException("仅支持对2000地理坐标系的图形进行裁剪");
        }

        Map<Integer,Geometry> mapGeometrys = new HashMap<>();

        // 找到图形的最大extent
        Envelope geoEnv = geom.getEnvelopeInternal();
        // Zone numbers come from truncating (longitude + 1.5)/3, e.g. minX 113.2 gives 38 and maxX
        // 118.9 gives 40, so zones 38, 39 and 40 are built.
        int minDH = (int)((geoEnv.getMinX()+1.5)/3);
        int maxDH = (int)((geoEnv.getMaxX()+1.5)/3);

        // 建立度带多边形
        Geometry dhGeo = null;
        // Every zone between the two ends gets a rectangle, even ones the shape skips; area drops
        // the empty intersections.
        for(int i=minDH;i<=maxDH;i++){
            dhGeo = createDHPolygon(i);
            mapGeometrys.put(i, dhGeo);
        }
        return mapGeometrys;
    }

    // 建立度带多边形 必须是CGCS2000地理坐标系(4490)
    private Geometry createDHPolygon(int dh){
        // 经度xmin,xmax,纬度ymin,ymax
        double xmin = dh*3 - 1.5;
        // Zone dh spans 3·dh ± 1.5 degrees of longitude (zone 39 covers 115.5 to 118.5) and
        // latitudes 0 to 60 only, so area counts only the part of a shape inside that band.
        double xmax = dh*3 + 1.5;
        double ymin = 0;
        double ymax = 60;

        // 构建四个顶点坐标
        Coordinate p1 = new Coordinate(xmin, ymax);
        Coordinate p2 = new Coordinate(xmin, ymin);
        Coordinate p3 = new Coordinate(xmax, ymin);
        Coordinate p4 = new Coordinate(xmax, ymax);
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        // 构建线性环
        // 逆时针输入四个点，闭合线段
        Coordinate[] coords = new Coordinate[] { p1, p2, p3, p4, p1 };
        // JTS needs a closed ring, so p1 is repeated as the fifth point.
        LinearRing ring = geometryFactory.createLinearRing(coords);

        // 环构建多边形
        Polygon polygon = geometryFactory.createPolygon(ring);
        // Tagged 4490, the same SRID clipByDH3 requires of its input.
        polygon.setSRID(4490);

        return polygon;
    }

    /**
     * Holds a latitude B and a longitude L, both in arc-seconds, as returned by ComputeXY2BL_Sec
     * and GetBL_Sec.
     */
    private class BLStruct{
        private MyBigDecimal B = null;
        private MyBigDecimal L = null;

        public BLStruct(MyBigDecimal b, MyBigDecimal l) {
            this.B = b;
            this.L = l;
        }

        public MyBigDecimal getB() {
            return B;
        }

        public void setB(MyBigDecimal b) {
            B = b;
        }

        public MyBigDecimal getL() {
            return L;
        }

        public void setL(MyBigDecimal l) {
            L = l;
        }
    }

    /**
     * Wraps BigDecimal so that add, subtract, multiply and inexact divide keep about 28
     * significant digits: the scale is 28 − (characters of the integer part − 1), floored at 0,
     * e.g. 6378137.5 keeps 22 decimals, 0.5 keeps 28 and −12 keeps 26 because the sign counts.
     */
    private static class MyBigDecimal {
        private BigDecimal bigDecimal;

        private MyBigDecimal(BigDecimal bigDecimal) {
            this.bigDecimal = bigDecimal;
        }

        public MyBigDecimal(String val) {
            this.bigDecimal = new BigDecimal(val);
        }

        public MyBigDecimal add(MyBigDecimal augend) {
            BigDecimal result = bigDecimal.add(augend.bigDecimal);
            // Casting a double to int saturates at Integer.MAX_VALUE, so any value of 10 or more
            // integer digits keeps scale 19, or 18 when negative.
            int integerPart = (int) result.doubleValue();
            int integerPartLength = String.valueOf(integerPart).length();
            int scale = BigDecimalDefaultScale - (integerPartLength -1) ;
            if (scale < 0){
                scale = 0;
            }

            result = result.setScale(scale, RoundingMode.HALF_UP);
            return new MyBigDecimal(result);
        }

        public MyBigDecimal subtract(MyBigDecimal subtrahend) {
            BigDecimal result = bigDecimal.subtract(subtrahend.bigDecimal);
            int integerPart = (int) result.doubleValue();
            int integerPartLength = String.valueOf(integerPart).length();
            int scale = BigDecimalDefaultScale - (integerPartLength -1) ;

            if (scale < 0){
                scale = 0;
            }
            result = result.setScale(scale, RoundingMode.HALF_UP);
            return new MyBigDecimal(result);
        }

        public MyBigDecimal multiply(MyBigDecimal multiplicand) {
            BigDecimal result =  bigDecimal.multiply(multiplicand.bigDecimal);
            int integerPart = (int) result.doubleValue();
            int integerPartLength = String.valueOf(integerPart).length();
            int scale = BigDecimalDefaultScale - (integerPartLength -1) ;
            if (scale < 0){
                scale = 0;
            }

            result = result.setScale(scale, RoundingMode.HALF_UP);
            return new MyBigDecimal(result);
        }

        /**
         * An exact quotient keeps BigDecimal's natural scale with no rescale; a non-terminating
         * one such as 1.0/298.257222101 makes the exact divide throw, so it is redone at 28
         * decimals and rescaled like the other operations; a zero divisor throws in both attempts
         * and the exception propagates.
         */
        public MyBigDecimal divide(MyBigDecimal divisor) {
            BigDecimal result = null;
            try {
                result = bigDecimal.divide(divisor.bigDecimal);
            } catch (Exception e) {
                // 无限小数时按默认位数四舍五入
                result = bigDecimal.divide(divisor.bigDecimal, BigDecimalDefaultScale, RoundingMode.HALF_UP);

                int integerPart = (int) result.doubleValue();
                int integerPartLength = String.valueOf(integerPart).length();
                int scale = BigDecimalDefaultScale - (integerPartLength - 1);
                if (scale < 0) {
                    scale = 0;
                }

                result = result.setScale(scale, RoundingMode.HALF_UP);
            }
            return new MyBigDecimal(result);
        }

        public MyBigDecimal setScale(int newScale, RoundingMode roundingMode) {
            return new MyBigDecimal(bigDecimal.setScale(newScale, roundingMode));
        }

        public double doubleValue() {
            return bigDecimal.doubleValue();
        }

        public MyBigDecimal abs() {
            return new MyBigDecimal(bigDecimal.abs());
        }

        /**
         * BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal.
         */
        public int compareTo(MyBigDecimal val) {
            return bigDecimal.compareTo(val.bigDecimal);
        }

        /**
         * Goes through Double.toString, so 0.1 becomes 0.1 rather than the double's full binary
         * expansion; NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
         */
        public static MyBigDecimal valueOf(double val) {
            return new MyBigDecimal(new BigDecimal(Double.toString(val)));
        }
    }
}

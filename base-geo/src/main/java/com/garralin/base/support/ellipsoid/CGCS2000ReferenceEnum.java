/*
 * Maps CGCS2000 EPSG codes and 3-degree zone numbers to enum constants, each holding a decoded
 * GeoTools CoordinateReferenceSystem. Both lookups fall back to NotSupport instead of returning
 * null.
 */
package com.garralin.base.support.ellipsoid;

import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The CGCS2000 coordinate systems that TerranAreaCGCS2000 measures in: geographic (EPSG 4490) and
 * the 3-degree Gauss-Kruger zones 25 to 45 with zone-prefixed eastings (EPSG 4513 to 4533).
 */
public enum CGCS2000ReferenceEnum {
    /**
     * Has wkid 0 and no reference system; it is what both lookups return when nothing matches.
     */
    NotSupport(0, -1),
    CGCS2000(4490, -1),
    CGCS2000_3_Degree_GK_Zone_25(4513, 25),
    CGCS2000_3_Degree_GK_Zone_26(4514, 26),
    CGCS2000_3_Degree_GK_Zone_27(4515, 27),
    CGCS2000_3_Degree_GK_Zone_28(4516, 28),
    CGCS2000_3_Degree_GK_Zone_29(4517, 29),
    CGCS2000_3_Degree_GK_Zone_30(4518, 30),
    CGCS2000_3_Degree_GK_Zone_31(4519, 31),
    CGCS2000_3_Degree_GK_Zone_32(4520, 32),
    CGCS2000_3_Degree_GK_Zone_33(4521, 33),
    CGCS2000_3_Degree_GK_Zone_34(4522, 34),
    CGCS2000_3_Degree_GK_Zone_35(4523, 35),
    CGCS2000_3_Degree_GK_Zone_36(4524, 36),
    CGCS2000_3_Degree_GK_Zone_37(4525, 37),
    CGCS2000_3_Degree_GK_Zone_38(4526, 38),
    CGCS2000_3_Degree_GK_Zone_39(4527, 39),
    CGCS2000_3_Degree_GK_Zone_40(4528, 40),
    CGCS2000_3_Degree_GK_Zone_41(4529, 41),
    CGCS2000_3_Degree_GK_Zone_42(4530, 42),
    CGCS2000_3_Degree_GK_Zone_43(4531, 43),
    CGCS2000_3_Degree_GK_Zone_44(4532, 44),
    CGCS2000_3_Degree_GK_Zone_45(4533, 45);

    /**
     * For the zone constants, wkid is 4488 plus the zone number; zone 40, for example, has 4528.
     */
    public final int wkid;
    /**
     * 3-degree zone number, -1 for a geographic system.
     */
    public final int dh;
    public final CoordinateReferenceSystem referenceSystem;

    CGCS2000ReferenceEnum(int wkid, int dh) {
        this.wkid = wkid;
        this.dh = dh;
        // Every constant except NotSupport decodes its EPSG code once, when the enum class is
        // initialised.
        this.referenceSystem = wkid == 0 ? null : CRS.decode("EPSG:" + wkid);
    }

    public static CGCS2000ReferenceEnum getByWKID(int wkid) {
        for (CGCS2000ReferenceEnum value : values()) {
            // Skipping NotSupport still lets a wkid of 0 end at NotSupport through the fallback.
            // An unlisted code such as 4326 gives NotSupport too.
            if (value != NotSupport && value.wkid == wkid) {
                return value;
            }
        }
        return NotSupport;
    }

    public static CGCS2000ReferenceEnum getByDH(int dh) {
        for (CGCS2000ReferenceEnum value : values()) {
            // The dh >= 0 test leaves out NotSupport and CGCS2000, which both have -1, so
            // getByDH(-1) returns NotSupport while getByDH(40) returns the zone 40 constant.
            if (value.dh >= 0 && value.dh == dh) {
                return value;
            }
        }
        return NotSupport;
    }
}

/*
 * Integration tests of RegionService, MapCityService and RegionRepository over a small region set
 * written straight through SQL. Before each test, insertRegions clears earlier rows and inserts
 * versions and regions. It also inserts towns and villages, each built from an axis-aligned box in
 * SRID 4490, and the SQL derives the centroid and extent columns from that geometry. After each
 * test, cleanUp removes the rows by their t- id prefix or, for villages, by the 110105 code
 * prefix. The tests check hierarchy and version lookups, filtering by area-code lists, spatial
 * lookups, and lookups of names, codes and extents. Most expected numbers follow directly from the
 * box corners.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.dao.RegionRepository;
import com.garralin.base.domain.EasyUITreeModel;
import com.garralin.base.domain.Region;
import com.garralin.base.domain.RegionDetail;
import com.garralin.base.domain.RegionTown;
import com.garralin.base.domain.RegionVillage;
import com.garralin.base.service.MapCityService;
import com.garralin.base.service.RegionService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Regions of the default version t1 (Beijing: a city, two counties, towns and villages of Chaoyang;
 * Tianjin) and of a second version t2.
 */
class RegionServiceTest extends ApplicationTestBase {

    /**
     * The point lies in Chaoyang (116.5–117, 39–39.5), in town 110105001 (116.5–116.75, 39–39.25)
     * and in village 110105001001 (116.5–116.6, 39–39.1).
     */
    private static final String POINT = "POINT (116.55 39.05)";

    @Autowired
    private RegionService regionService;
    @Autowired
    private MapCityService mapCityService;
    @Autowired
    private RegionRepository regionRepository;

    /**
     * Builds a closed ring that starts and ends at (x1, y1). For example, box(116, 39, 117, 40)
     * gives POLYGON ((116.0 39.0, 117.0 39.0, 117.0 40.0, 116.0 40.0, 116.0 39.0)).
     */
    private static String box(double x1, double y1, double x2, double y2) {
        return String.format("POLYGON ((%s %s, %s %s, %s %s, %s %s, %s %s))", x1, y1, x2, y1, x2, y2, x1, y2, x1, y1);
    }

    /**
     * The id is "t-" + version + code, so one code can exist in several versions with distinct ids
     * that cleanUp still matches. x and y are the centroid, and the min and max columns are the
     * box corners.
     */
    private void region(String code, String name, String pcode, int level, String version, String wkt) {
        jdbcTemplate.update("INSERT INTO tb_region (f_id, f_xzqdm, f_xzqmc, f_pcode, f_level, f_version, f_type, f_pinyin, "
                + "f_x, f_y, f_xmin, f_ymin, f_xmax, f_ymax, shape) SELECT ?, ?, ?, ?, ?, ?, 1, 'py', ST_X(ST_Centroid(g)), "
                + "ST_Y(ST_Centroid(g)), ST_XMin(g), ST_YMin(g), ST_XMax(g), ST_YMax(g), g FROM ST_GeomFromText(?, 4490) g",
                "t-" + version + code, code, name, pcode, level, version, wkt);
    }

    /**
     * Only towns get an f_id, built as 't-' || code, which is why the code is bound twice for
     * them. Villages have none and are removed by code prefix. Every place is written with version
     * t1.
     */
    private void place(String table, String code, String name, String pcode, String wkt) {
        String id = table.equals("tb_region_town") ? "f_id, " : "";
        jdbcTemplate.update("INSERT INTO " + table + " (" + id + "xzqdm, f_xzqmc, f_pcode, f_version, f_x, f_y, f_xmin, f_ymin, "
                + "f_xmax, f_ymax, geom) SELECT " + (id.isEmpty() ? "" : "'t-' || ?, ") + "?, ?, ?, 't1', ST_X(ST_Centroid(g)), "
                + "ST_Y(ST_Centroid(g)), ST_XMin(g), ST_YMin(g), ST_XMax(g), ST_YMax(g), g FROM ST_GeomFromText(?, 4490) g",
                id.isEmpty() ? new Object[]{code, name, pcode, wkt} : new Object[]{code, code, name, pcode, wkt});
    }

    /**
     * Calls cleanUp first so that rows left by an interrupted run cannot collide with the fixed
     * ids.
     */
    @BeforeEach
    void insertRegions() {
        cleanUp();
        // t1 is marked default and t2 is not. Calls below that pass no version, or null, are
        // expected to read t1.
        jdbcTemplate.update("INSERT INTO tb_region_version (f_id, f_version, f_isdefault, f_createdate) VALUES "
                + "('t-v1', 't1', '1', now()), ('t-v2', 't2', '0', now())");
        region("110000", "北京市", "-1", 1, "t1", box(116, 39, 117, 40));
        region("120000", "天津市", "-1", 1, "t1", box(117, 38, 118, 39));
        region("110100", "市辖区", "110000", 2, "t1", box(116, 39, 117, 40));
        region("120100", "天津市辖区", "120000", 2, "t1", box(117, 38, 118, 39));
        region("110101", "东城区", "110100", 3, "t1", box(116, 39, 116.5, 39.5));
        region("110105", "朝阳区", "110100", 3, "t1", box(116.5, 39, 117, 39.5));
        region("120101", "和平区", "120100", 3, "t1", box(117, 38, 118, 39));
        // Hebei exists only in t2, and its box covers all t1 regions. Its centroid x is (114 +
        // 119) / 2 = 116.5.
        region("130000", "河北省", "-1", 1, "t2", box(114, 36, 119, 42));
        place("tb_region_town", "110105001", "建外街道", "110105", box(116.5, 39, 116.75, 39.25));
        place("tb_region_town", "110105002", "朝外街道", "110105", box(116.75, 39, 117, 39.25));
        place("tb_region_village", "110105001001", "一村", "110105001", box(116.5, 39, 116.6, 39.1));
        place("tb_region_village", "110105001002", "二村", "110105001", box(116.6, 39, 116.75, 39.1));
    }

    @AfterEach
    void cleanUp() {
        jdbcTemplate.update("DELETE FROM tb_region WHERE f_id LIKE 't-%'");
        jdbcTemplate.update("DELETE FROM tb_region_town WHERE f_id LIKE 't-%'");
        // Villages carry no t- id, so the code prefix removes them, including 110105002001 added
        // inside permissionFiltering.
        jdbcTemplate.update("DELETE FROM tb_region_village WHERE xzqdm LIKE '110105%'");
        jdbcTemplate.update("DELETE FROM tb_region_version WHERE f_id LIKE 't-%'");
    }

    private static <T> List<String> codes(List<T> regions, Function<T, String> code) {
        return regions.stream().map(code).collect(Collectors.toList());
    }

    private static List<String> codes(List<Region> regions) {
        return codes(regions, Region::getCode);
    }

    /**
     * WKTReader yields SRID 0, so the SRID is set to 4490 to match the stored shapes before
     * passing the geometry to services.
     */
    private Geometry geometry(String wkt) throws Exception {
        Geometry geometry = new WKTReader().read(wkt);
        geometry.setSRID(4490);
        return geometry;
    }

    /**
     * Without a version argument these lookups return only t1 rows, in code order.
     */
    @Test
    void hierarchyAndVersions() {
        assertEquals(Arrays.asList("110101", "110105", "120101"), codes(regionService.queryRegionByLevel(3)));
        assertEquals(Arrays.asList("110101", "110105"), codes(regionService.queryRegionByPCode("110100")));
        assertEquals(Collections.singletonList("130000"), codes(regionService.queryRegionByPCodeAndVersion("-1", "t2")));
        Region hebei = regionService.queryAllRegionAndVersion("t2").get(0);
        assertEquals("河北省", hebei.getName());
        assertEquals(116.5, hebei.getX(), 1e-9);
        // Seven is the count of t1 regions; t2's Hebei is not included.
        assertEquals(7, regionService.queryAllRegion().size());
        // Despite its name, the call returns the province, its city and its counties, so levels 1
        // to 3 all appear.
        assertEquals(Arrays.asList("110000", "110100", "110101", "110105"),
                codes(regionService.queryLevel3RegionByProvince("110000")));

        // Only the t1 provinces are listed, each with its children already attached.
        List<Region> cities = mapCityService.queryAllCitys();
        assertEquals(Arrays.asList("110000", "120000"), codes(cities));
        assertEquals(Collections.singletonList("110100"), codes(cities.get(0).getChildrens()));
        EasyUITreeModel tree = mapCityService.convertRegion2TreeModel(cities.get(0));
        assertEquals("北京市", tree.getText());
        assertEquals("市辖区", tree.getChildren().get(0).getText());

        // With t1 no longer default, no test version is default. The level-1 lookup is then
        // expected to return only the row of version 2018, which gets the id t-2018110000 and is
        // removed by cleanUp.
        jdbcTemplate.update("UPDATE tb_region_version SET f_isdefault = '0' WHERE f_id = 't-v1'");
        region("110000", "北京2018", "-1", 1, "2018", box(116, 39, 117, 40));
        assertEquals(Collections.singletonList("北京2018"), regionService.queryRegionByLevel(1).stream()
                .map(Region::getName).collect(Collectors.toList()));
    }

    @Test
    void permissionFiltering() {
        // Area 110105 lets only the province above it through at the root. Adding "1" to the list
        // lets both provinces through.
        assertEquals(Collections.singletonList("110000"), codes(regionService.queryRegionByPCodeAndAreas("-1", Arrays.asList("110105"), null)));
        assertEquals(Arrays.asList("110000", "120000"), codes(regionService.queryRegionByPCodeAndAreas("-1", Arrays.asList("110105", "1"), null)));
        assertEquals(Collections.singletonList("110100"), codes(regionService.queryRegionByPCodeAndAreas("110000", Arrays.asList("110105"), "t1")));
        assertEquals(Collections.singletonList("110105"), codes(regionService.queryRegionByPCodeAndAreas("110100", Arrays.asList("110105"), null)));

        // Tianjin is itself in the area list and comes back enabled. Beijing only contains listed
        // areas, so it is listed but disabled.
        List<Region> provinces = regionService.queryRegionByPCodeAndUserAreas("-1", Arrays.asList("110105", "110101", "120000"), null);
        assertEquals(Arrays.asList("110000", "120000"), codes(provinces));
        assertEquals(Arrays.asList(true, false), provinces.stream().map(Region::getDisable).collect(Collectors.toList()));
        // Area 110000 covers all of Beijing, so every county under 110100 is enabled, in the order
        // 110105 then 110101.
        List<Region> counties = regionService.queryRegionByPCodeAndUserAreas("110100", Arrays.asList("110105", "110000"), "t1");
        assertEquals(Arrays.asList("110105", "110101"), codes(counties));
        assertTrue(counties.stream().noneMatch(Region::getDisable));

        List<RegionTown> towns = regionService.queryRegionTownByPCodeAndUserAreas("110105", Arrays.asList("110105001"), null);
        assertEquals(Collections.singletonList("110105001"), codes(towns, RegionTown::getCode));
        assertEquals(false, towns.get(0).getDisable());
        // Towns report level 4 and villages level 5.
        assertEquals(4, towns.get(0).getLevel());
        // The whole county 110105 plus "1" yields both of its towns.
        assertEquals(2, regionService.queryRegionTownByPCodeAndUserAreas("110105", Arrays.asList("110105", "1"), null).size());
        List<RegionVillage> villages = regionService.queryRegionVillageByPCodeAndUserAreas("110105001", Arrays.asList("110105001002"), null);
        assertEquals(Collections.singletonList("110105001002"), codes(villages, RegionVillage::getCode));
        assertEquals(2, regionService.queryRegionVillageByPCodeAndUserAreas("110105001", Arrays.asList("110105001"), "t1").size());

        assertEquals(Collections.singletonList("110105001"), codes(regionService.queryRegionTownByPCode("110105",
                Arrays.asList("110105001"), null), RegionTown::getCode));
        // No area falls under 110105, and the result is all of its towns. In contrast, a listed
        // town under 110105 narrows the result to that town.
        assertEquals(2, regionService.queryRegionTownByPCode("110105", Arrays.asList("110101"), "t1").size());
        assertEquals(Collections.singletonList("110105001002"), codes(regionService.queryRegionVillageByPCodeAndAreas("110105001",
                Arrays.asList("110105001002"), null), RegionVillage::getCode));
        // An empty area list still returns villages.
        assertEquals(5, regionService.queryRegionVillageByPCodeAndAreas("110105001", Collections.emptyList(), null).get(0).getLevel());

        // A town code ending in 00 is no city: its county is listed, not enabled, and no other town or village is.
        List<Region> ofTown = regionService.queryRegionByPCodeAndUserAreas("110100", Arrays.asList("110105100"), null);
        // The county is listed because the town area lies inside it, yet it stays disabled.
        assertEquals(Collections.singletonList("110105"), codes(ofTown));
        assertTrue(ofTown.get(0).getDisable());
        assertEquals(Collections.singletonList("110105001"), codes(regionService.queryRegionTownByPCodeAndUserAreas("110105",
                Arrays.asList("110105100", "110105001"), null), RegionTown::getCode));
        assertTrue(regionService.queryRegionVillageByPCodeAndUserAreas("110105001", Arrays.asList("110105100"), null).isEmpty());

        // Areas under another county or town are left out.
        place("tb_region_town", "110101001", "东华门街道", "110101", box(116, 39, 116.25, 39.25));
        // These rows fall under 110101 and 110105002, outside the parents queried below.
        place("tb_region_village", "110105002001", "三村", "110105002", box(116.75, 39, 116.8, 39.1));
        assertEquals(Collections.singletonList("110105001"), codes(regionService.queryRegionTownByPCode("110105",
                Arrays.asList("110105001", "110101001"), null), RegionTown::getCode));
        assertEquals(Collections.singletonList("110105001002"), codes(regionService.queryRegionVillageByPCodeAndAreas("110105001",
                Arrays.asList("110105001002", "110105002001"), null), RegionVillage::getCode));
    }

    @Test
    void spatialLookups() throws Exception {
        // The third argument is the level, so the point resolves to county 110105, whose xmin is
        // 116.5.
        RegionDetail county = regionService.queryRegionByGeom(POINT, 4490, 3);
        assertEquals("110105", county.getCode());
        assertEquals(116.5, county.getXmin());
        assertEquals("110105", regionService.queryRegionByGeomByVersion(POINT, 4490, 3, "t1").getCode());
        // t2 has no level-3 region, so the version-bound lookup finds nothing.
        assertNull(regionService.queryRegionByGeomByVersion(POINT, 4490, 3, "t2"));
        // About 5.5 km north of Dongcheng, inside no county.
        assertEquals("110101", regionService.queryRegionByGeom("POINT (116.25 39.55)", 4490, 3, 10000).getCode());
        // 0.05° of latitude is about 5.5 km, so a search distance of 10000 reaches Dongcheng and
        // one of 100 finds nothing.
        assertNull(regionService.queryRegionByGeom("POINT (116.25 39.55)", 4490, 3, 100));
        // The box spans 116.1–116.2 × 39.45–39.6 and overlaps only Dongcheng's strip from 39.45 to
        // 39.5, since Chaoyang starts at x 116.5.
        assertEquals("110101", regionService.queryRegionByGeoBufferIntesect(geometry(box(116.1, 39.6, 116.2, 39.45)), 3).getCode());
        // Empty WKT is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> regionService.queryRegionByGeom("", 4490, 3));

        assertEquals("110105001", regionService.queryRegionTownCotain(geometry(POINT)).getCode());
        assertEquals("110105001", regionService.queryRegionTownCotain(geometry(POINT), "t1").getCode());
        assertEquals("110105001001", regionService.queryVillageCotain(POINT, 4490).getCode());
        // The Geometry overloads also find the village when the parsed point keeps SRID 0.
        assertEquals("110105001001", regionService.queryVillageCotain(new WKTReader().read(POINT)).getCode());
        assertEquals("110105001001", regionService.queryRegionVillageByCoor(new WKTReader().read(POINT)).getCode());
        assertEquals("110105001001", regionService.queryRegionVillageByCoor(new WKTReader().read(POINT), 4490).getCode());
        assertEquals("110105001001", regionService.queryRegionVillageByCoor(new WKTReader().read(POINT), "t1").getCode());
        // POINT (100 10) lies outside every village, so null comes back.
        assertNull(regionService.queryRegionVillageByCoor(new WKTReader().read("POINT (100 10)"), "t1", 4490));
    }

    @Test
    void namesCodesAndExtents() {
        assertEquals("朝阳区", regionService.getName("110105"));
        assertEquals("建外街道", regionService.getName("110105001"));
        assertEquals("一村", regionService.getName("110105001001"));
        // An unknown code yields an empty string, not null.
        assertEquals("", regionService.getName("1101"));
        // getFullName joins only town and village, while getAllFullName walks up to the province.
        assertEquals("建外街道一村", regionService.getFullName("110105001001"));
        assertEquals("北京市市辖区朝阳区建外街道一村", regionService.getAllFullName("110105001001", null));
        assertEquals("北京市市辖区朝阳区建外街道", regionService.getAllFullName("110105001", "t1"));
        assertEquals("北京市/市辖区", regionService.getAllFullName("110100", null, "/"));
        assertEquals("北京市/市辖区/朝阳区/建外街道/一村", regionService.getAllFullName("110105001001", null, "/"));
        // The level comes back as 3 even with an empty version. The root code -1 gives level 0,
        // and 9- and 12-digit codes give 4 and 5.
        assertEquals(3, regionService.getRegionLevel("110105", ""));
        assertEquals(0, regionService.getRegionLevel("-1", null));
        assertEquals(4, regionService.getRegionLevel("110105001", null));
        assertEquals(5, regionService.getRegionLevel("110105001001", null));

        List<Region> found = regionService.queryByName("");
        // Filtering to t1 keeps codes unique. A code repeated across versions would make toMap
        // throw IllegalStateException.
        Map<String, String> paths = found.stream().filter(r -> "t1".equals(r.getVersion()))
                .collect(Collectors.toMap(Region::getCode, Region::getAllName));
        assertEquals("北京市/市辖区/东城区", paths.get("110101"));
        assertEquals("北京市/市辖区/朝阳区", paths.get("110105"));
        // The argument is a LIKE pattern, hence the trailing %.
        assertEquals(Collections.singletonList("110105"), regionService.getCodeByName2("朝阳%"));
        assertEquals("朝阳区", regionService.getNameByCode("110105"));
        // Extents come back as maps keyed by column name. Values are read through Number because
        // the JDBC type of the column is not fixed here.
        assertEquals(116.5, ((Number) regionService.getRegionExtentByCode2("110105").get("f_xmin")).doubleValue());
        assertEquals(39.5, ((Number) ((Map<?, ?>) regionService.getRegionExtentByCode("110105").get(0)).get("f_ymax")).doubleValue());

        assertEquals(Arrays.asList("110101", "110105"), codes(regionService.findRegionsByXzqdms(Arrays.asList("110105", "110101"))));
        assertEquals(Collections.singletonList("110105"), codes(regionService.findRegionsByXzqdms(Arrays.asList("110105"), null)));
        // An empty code list yields null rather than an empty list.
        assertNull(regionService.findRegionsByXzqdms(Collections.emptyList()));
        assertEquals("朝阳区", regionService.findRegionsByXzqdm("110105").getName());
        RegionTown town = regionService.findRegionsTownByXzqdms(Arrays.asList("110105002"), "t1").get(0);
        // Town 110105002 spans 116.75 to 117, so its centroid x is 116.875.
        assertEquals(116.875, town.getX(), 1e-9);
        assertEquals(116.75, regionService.findRegionsTownByXzqdms(Arrays.asList("110105002")).get(0).getXmin());
        assertEquals(116.5, regionService.findRegionsVillageByXzqdms(Arrays.asList("110105001001")).get(0).getXmin());
        // Village 110105001001 spans 39 to 39.1, so its centroid y is 39.05.
        assertEquals(39.05, regionService.findRegionsVillageByXzqdms(Arrays.asList("110105001001"), null).get(0).getY(), 1e-9);
        assertEquals("一村", regionService.findRegionsVillageByXzqdm("110105001001").getName());
        assertEquals("建外街道", regionService.findRegionTownByXzqdm("110105001").getName());
        assertEquals("二村", regionService.queryRegionVillageByCode("110105001002").getName());
        assertEquals("朝外街道", regionService.queryRegionTownByCode("110105002").getName());
        RegionDetail detail = regionService.findRegionDetailByCode("110105");
        assertNotNull(detail.getShape());
        // The shape keeps SRID 4490 from insertion.
        assertEquals(4490, detail.getShape().getSRID());

        // The repository's fixed-version lookups read version 2018; codes may come as one quoted list.
        region("110000", "北京2018", "-1", 1, "2018", box(116, 39, 117, 40));
        region("110100", "市辖区2018", "110000", 2, "2018", box(116, 39, 117, 40));
        assertEquals("110100", regionRepository.getCodeByName("市辖区2018"));
        // The repository takes the codes as one string of quoted, comma-separated values.
        assertEquals(Arrays.asList("110000", "110100"), codes(regionRepository.findRegionsByXzqdms("'110000','110100'")));
    }
}

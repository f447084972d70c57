/*
 * Tests ModelManageService generic row handling on tables that are created and registered during
 * the test. The business table's field metadata is marked by direct SQL as primary key, unique,
 * required or geometry, and saving, updating, querying, deleting and statistics then follow those
 * marks. The last test builds three project tables and checks that a review writes an index row,
 * and that the services' state updates change history, check and analysis columns.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelGroup;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.metadata.service.MetaAdminService;
import com.garralin.base.metadata.service.ModelFieldsService;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.base.metadata.vo.Gather;

import java.text.ParseException;
import java.time.Instant;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.domain.Page;

class ModelManageServiceTest extends ApplicationTestBase {

    private static final String BIZ = "t_model_biz";
    private static final String FHK = "tb_project_gdbh_cbbcgd_fhk";
    private static final String ZBK = "tb_project_gdbh_cbbcgd_zbk";
    private static final String JHK = "tb_project_gdbh_cbbcgd_jhk";

    @Autowired
    private ModelManageService modelManageService;
    @Autowired
    private MetaAdminService metaAdminService;
    @Autowired
    private ModelFieldsService modelFieldsService;

    /**
     * The table is created before it is registered, because registration reads its columns to
     * build field metadata.
     */
    private void register(String table, String create) {
        jdbcTemplate.execute("CREATE TABLE " + table + " (" + create + ")");
        ModelObjectinfo info = new ModelObjectinfo();
        info.setTableName(table);
        metaAdminService.addTableWithFields(info);
    }

    /**
     * The set argument is raw SQL placed into the statement, so callers pass whole column
     * assignments.
     */
    private void setField(String table, String field, String set) {
        jdbcTemplate.update("UPDATE tb_model_fields SET " + set + " WHERE f_tablename = ? AND f_fieldname = ?", table, field);
    }

    @BeforeEach
    void createTables() {
        // All four tables are dropped because the review test creates the three project tables as
        // well.
        dropTables(BIZ, FHK, ZBK, JHK);
        register(BIZ, "f_id varchar(64) PRIMARY KEY, f_code varchar(20), f_name varchar(50) NOT NULL, f_type varchar(10), "
                + "f_area numeric, f_count integer, f_time timestamp, shape geometry(Geometry,4490)");
        setField(BIZ, "f_id", "f_isprimary = 1");
        setField(BIZ, "f_code", "f_unique = 1");
        setField(BIZ, "f_name", "f_ismust = 1");
        setField(BIZ, "shape", "f_fieldtype = 'geometry'");
    }

    @AfterEach
    void dropAll() {
        dropTables(BIZ, FHK, ZBK, JHK);
    }

    /**
     * Values are given as strings and doubles; the service must convert them to column types, such
     * as "2" to integer 2 and the WKT text to a geometry.
     */
    private Map<String, Object> row(String id, String code, String type, double area, String wkt) {
        Map<String, Object> map = new HashMap<>();
        map.put("f_id", id);
        map.put("f_code", code);
        map.put("f_name", "name " + id);
        map.put("f_type", type);
        map.put("f_area", area);
        map.put("f_count", "2");
        map.put("f_time", "2024-01-02 03:04:05");
        map.put("shape", wkt);
        return map;
    }

    private void insertRows() throws Exception {
        modelManageService.saveModel(row("1", "c1", "a", 1.5, "POINT (116 39)"), BIZ, "u1", true);
        modelManageService.saveModel(row("2", "c2", "a", 2.5, "POINT (117 40)"), BIZ, "u1", true);
        modelManageService.saveModel(row("3", "c3", "b", 4, "POINT (118 41)"), BIZ, "u1", true);
    }

    @Test
    void insertChecksMustNotNullAndUniqueFields() throws Exception {
        assertEquals("1", modelManageService.saveModel(row("1", "c1", "a", 1.5, "POINT (116 39)"), BIZ, "u1", true));
        Map<String, Object> stored = modelManageService.findObject(BIZ, "1", null);
        // The geometry comes back as WKT under the key wkt, written with no space after the type
        // name.
        assertEquals("POINT(116 39)", stored.get("wkt"));
        assertEquals(2, stored.get("f_count"));

        Map<String, Object> noName = row("2", "c2", "a", 1, "POINT (1 1)");
        noName.remove("f_name");
        assertTrue(assertThrows(RuntimeException.class, () -> modelManageService.saveModel(noName, BIZ, "u1", true))
                .getMessage().contains("缺少必备字段【f_name】"));
        Map<String, Object> emptyName = row("2", "c2", "a", 1, "POINT (1 1)");
        emptyName.put("f_name", "");
        assertTrue(assertThrows(RuntimeException.class, () -> modelManageService.saveModel(emptyName, BIZ, "u1", true))
                .getMessage().contains("必填字段【f_name】为空"));
        // Code c1 is already taken, so this insert breaks the unique mark set on f_code.
        assertTrue(assertThrows(RuntimeException.class, () -> modelManageService.saveModel(row("2", "c1", "a", 1, "POINT (1 1)"), BIZ, "u1", true))
                .getMessage().contains("违反了唯一性要求"));
        // None of the three refused inserts left a row behind.
        assertEquals(1L, modelManageService.countAll(BIZ, "", new Object[0]));

        // A key left to the database gives no id, not the value of the field before it.
        jdbcTemplate.execute("ALTER TABLE " + BIZ + " ALTER COLUMN f_id SET DEFAULT gen_random_uuid()::text");
        List<ModelFields> keyLast = modelFieldsService.findByTableName(BIZ);
        Collections.reverse(keyLast);
        Map<String, Object> noKey = row("9", "c9", "a", 1, "POINT (1 1)");
        noKey.remove("f_id");
        // The overload that takes a field list is given f_id last; with f_id absent from the row
        // the database supplies the key, and null is returned.
        assertNull(modelManageService.saveModel(noKey, BIZ, keyLast, "u1", false));
    }

    @Test
    void updateByKeyAndByWhere() throws Exception {
        insertRows();
        Map<String, Object> change = new HashMap<>();
        change.put("f_id", "1");
        change.put("f_name", "renamed");
        change.put("f_time", "2025-06-07 08:09:10");
        // An update by key returns the key it updated.
        assertEquals("1", modelManageService.updateModel(change, BIZ));
        Map<String, Object> one = modelManageService.findOne(BIZ, "f_id = ?", new Object[]{"1"});
        assertEquals("renamed", one.get("f_name"));
        assertEquals("2025-06-07 08:09:10.0", one.get("f_time").toString());
        // An ISO instant ending in Z is read as UTC, so the stored time matches that instant's
        // epoch milliseconds.
        change.put("f_time", "2025-06-07T08:09:10.000Z");
        modelManageService.updateModel(change, BIZ);
        assertEquals(Instant.parse("2025-06-07T08:09:10Z").toEpochMilli(),
                ((Date) modelManageService.findOne(BIZ, "f_id = ?", new Object[]{"1"}).get("f_time")).getTime());
        // A date it cannot read is refused, not stored as null.
        change.put("f_time", "2025-06-07");
        assertThrows(ParseException.class, () -> modelManageService.updateModel(change, BIZ));
        change.remove("f_id");
        // With the key removed from the map, the update has nothing to match and throws.
        assertThrows(Exception.class, () -> modelManageService.updateModel(change, BIZ));

        Map<String, Object> area = Collections.singletonMap("f_area", "9");
        // The update by condition returns the number of rows changed, 2 for the two rows of type
        // a.
        assertEquals(2, modelManageService.update(area, BIZ, "f_type = ?", new Object[]{"a"}));
        assertEquals(2L, modelManageService.countAll(BIZ, "f_area = 9", new Object[0]));

        // A failed state update is raised, not printed and passed over.
        setField(BIZ, "f_type", "f_fieldname = 'f_state'");
        assertThrows(DataAccessException.class, () -> modelManageService.updateProcessId(BIZ, "1", null, null, 2));
    }

    @Test
    void pagesListsAndViews() throws Exception {
        insertRows();
        Page<Map<String, Object>> page = modelManageService.findPageList(BIZ, null, "f_type = ?", new Object[]{"a"},
                " order by f_code desc", 1, 2);
        // The total counts every row matching the condition, 2 here, not only the rows on the
        // returned page.
        assertEquals(2, page.getTotalElements());
        assertEquals("c1", page.getContent().get(0).get("f_code"));

        ModelGroup group = new ModelGroup();
        group.setTableName(BIZ);
        group.setGroupCode("list");
        // Field order follows column order, so index 1 is f_code, and the list group shows only
        // that column.
        group.setFieldId(modelFieldsService.findByTableName(BIZ).get(1).getId());
        group.setFieldOrder(1);
        group.setVisible(1);
        metaAdminService.batchSaveGroups(Collections.singletonList(group));
        // The extra condition starts with "and"; the result rows hold only the group's columns,
        // here f_code.
        List<Map<String, Object>> codes = modelManageService.findList(BIZ, "list", " and f_type = 'b'");
        assertEquals(Collections.singletonList(Collections.singletonMap("f_code", "c3")), codes);
        AbstractMap.SimpleEntry<String[], String[]> titles = modelManageService.getFieldsTitle(BIZ, "list");
        assertArrayEquals(new String[]{"f_code"}, titles.getKey());
        // With no group, all eight columns are returned as titles.
        assertEquals(8, modelManageService.getFieldsTitle(BIZ, null).getValue().length);
        // findOne throws when more than one row matches, and returns null when none do.
        assertThrows(RuntimeException.class, () -> modelManageService.findOne(BIZ, "f_type = ?", new Object[]{"a"}));
        assertNull(modelManageService.findOne(BIZ, "f_type = 'x'"));

        ModelObjectinfo info = metaAdminService.getAllTableNames().stream()
                .filter(o -> BIZ.equals(o.getTableName())).findFirst().get();
        // The placeholders mark where the service inserts its condition and ordering. Once saved,
        // counts and lists go through this query, so only the rows with area above 2, c2 and c3,
        // remain.
        info.setViewSql("select * from " + BIZ + " {where} and f_area > 2 {order by}");
        metaAdminService.saveObjectinfo(info);
        assertEquals(2L, modelManageService.countAll(BIZ, "", new Object[0]));
        List<Map<String, Object>> viewRows = modelManageService.findListPage(BIZ, "", "f_type = ?", new Object[]{"a"}, "", -1, -1);
        assertEquals(1, viewRows.size());
        assertEquals("c2", viewRows.get(0).get("f_code"));
    }

    @Test
    void deleteByIdsAndByWhere() throws Exception {
        insertRows();
        // Ids are given as one comma-separated string.
        modelManageService.delObjectById(BIZ, "1,2");
        assertEquals(1L, modelManageService.countAll(BIZ, "", new Object[0]));
        modelManageService.saveModel(row("4", "c4", "b", 1, "POINT (1 1)"), BIZ, "u1", true);
        // The condition is accepted both with and without a leading "and".
        modelManageService.delObject(BIZ, "and f_code = ?", new Object[]{"c4"});
        assertEquals(1L, modelManageService.countAll(BIZ, "", new Object[0]));
        modelManageService.delObject(BIZ, "f_type = ?", new Object[]{"b"});
        assertEquals(0L, modelManageService.countAll(BIZ, "", new Object[0]));
    }

    private ModelFields iden(String name, String alias) {
        ModelFields field = new ModelFields();
        field.setFieldName(name);
        field.setAlias(alias);
        return field;
    }

    @Test
    void statisticsAndExtent() throws Exception {
        insertRows();
        Gather gather = new Gather();
        gather.setGroupIdens(Collections.singletonList(iden("f_type", "type")));
        gather.setAppendIdens(Collections.singletonList(iden("f_code", "codes")));
        gather.setOrderIdens(Collections.singletonList(iden("f_type", null)));
        // Grouping by f_type counts each group into the column named as asserted, and joins the
        // f_code values with commas. Type a gives 2 rows, c1 and c2.
        List<Map<String, Object>> counted = modelManageService.gatherData(BIZ, gather);
        assertEquals("a", counted.get(0).get("type"));
        assertEquals(2L, counted.get(0).get("个数"));
        assertEquals("c1,c2", counted.get(0).get("codes"));

        // Type 2 with a sum column and f_area above 2 keeps rows 2 (a, 2.5) and 3 (b, 4). That
        // gives two groups, and a's sum is 2.5.
        gather.setType(2);
        gather.setWhere("f_area > 2");
        gather.setSumIdens(Collections.singletonList(iden("f_area", "area")));
        List<Map<String, Object>> summed = modelManageService.gatherData(BIZ, gather);
        assertEquals(2, summed.size());
        assertEquals(2.5, ((Number) summed.get(0).get("area")).doubleValue());

        // Counting by f_type over the rows with area above 2 also gives one row per type, two in
        // all.
        List<Map<String, Object>> stat = modelManageService.statByField(BIZ, Collections.singletonList("f_area > 2"),
                Collections.singletonMap("f_type", "count"));
        assertEquals(2, stat.size());
        // The extent of the two type a points, (116 39) and (117 40), is the box between them.
        assertEquals("BOX(116 39,117 40)", modelManageService.calcObjExtent(BIZ, "f_type = 'a'"));
    }

    @Test
    void reviewFlowWritesIndexRowAndStates() throws Exception {
        register(FHK, "f_id varchar(64) PRIMARY KEY, f_check_result varchar(2), f_bcgdmj numeric, f_jzgdmj numeric, "
                + "f_jzstmj numeric, f_tzgzgdmj numeric, f_tzgzstmj numeric, f_bcgdpjzldb integer, f_tzgzqzldb integer, "
                + "f_tzgzhzldb integer, f_xzqhdm varchar(12), f_xzqmc varchar(50), f_code varchar(20), f_name varchar(50)");
        // FHK is keyed on f_id so that the review can find project p1.
        setField(FHK, "f_id", "f_isprimary = 1");
        register(ZBK, "f_id varchar(64) PRIMARY KEY DEFAULT gen_random_uuid()::text, f_gdmj numeric, f_stmj numeric, "
                + "f_cnzb numeric, xzqdm varchar(12), xzqmc varchar(50), f_type varchar(20), f_zy varchar(200), "
                + "f_state varchar(2), f_isprovince integer, f_iscountry integer, f_userid varchar(20), f_sid bigint, f_ishistory integer");
        // The metadata row for ZBK's key is removed, so the index insert leaves f_id to its
        // database default.
        jdbcTemplate.update("DELETE FROM tb_model_fields WHERE f_tablename = ? AND f_fieldname = 'f_id'", ZBK);
        // JHK is created but not registered; only direct state updates touch it.
        jdbcTemplate.execute("CREATE TABLE " + JHK + " (f_id varchar(64), f_check_state integer, f_check_user_name varchar(20), "
                + "f_check_remark varchar(50), f_check_time timestamp, f_state integer)");
        jdbcTemplate.update("INSERT INTO " + FHK + " (f_id, f_bcgdmj, f_jzgdmj, f_jzstmj, f_tzgzgdmj, f_tzgzstmj, f_bcgdpjzldb, "
                + "f_tzgzqzldb, f_tzgzhzldb, f_xzqhdm, f_xzqmc, f_code, f_name) VALUES ('p1', 2, 1.5, 0.5, 3, 0.25, 10, 9, 7, "
                + "'110105', '朝阳区', 'XM1', '项目一')");
        jdbcTemplate.update("INSERT INTO " + JHK + " (f_id) VALUES ('j1'), ('j2'), ('j3')");

        Map<String, Object> review = new HashMap<>();
        review.put("f_id", "p1");
        review.put("f_check_result", "1");
        // The review stores the result on the project and writes one ZBK row holding the region
        // code, a summary built from the project code and name, and the reviewing user.
        modelManageService.checkFHKProject(review, "u9");
        assertEquals("1", jdbcTemplate.queryForObject("SELECT f_check_result FROM " + FHK, String.class));
        Map<String, Object> index = jdbcTemplate.queryForMap("SELECT * FROM " + ZBK);
        // 2 * (16 - 10) * 1500 + 3 * (9 - 7) * 1500
        assertEquals(27000.0, ((Number) index.get("f_cnzb")).doubleValue());
        assertEquals(0.75, ((Number) index.get("f_stmj")).doubleValue());
        assertEquals("110105", index.get("xzqdm"));
        assertEquals("指标来源：复核库，项目编号：XM1，项目名称：项目一", index.get("f_zy"));
        assertEquals("u9", index.get("f_userid"));

        jdbcTemplate.update("UPDATE " + ZBK + " SET f_sid = 42");
        // Rows whose f_sid matches the given value are marked as history.
        modelManageService.updateZBKState(42L);
        assertEquals(1, jdbcTemplate.queryForObject("SELECT f_ishistory FROM " + ZBK, Integer.class));

        // Only the listed ids get the check state, user and remark; j3 keeps null.
        modelManageService.batchCheckJHKProject(Arrays.asList("j1", "j2"), 2, "ok", "checker");
        assertEquals(Arrays.asList(2, 2, null), jdbcTemplate.queryForList(
                "SELECT f_check_state FROM " + JHK + " ORDER BY f_id", Integer.class));
        assertEquals("checker", jdbcTemplate.queryForObject("SELECT f_check_user_name FROM " + JHK + " WHERE f_id = 'j1'", String.class));
        modelManageService.updateJhkAnalState("j3", 5);
        assertEquals(5, jdbcTemplate.queryForObject("SELECT f_state FROM " + JHK + " WHERE f_id = 'j3'", Integer.class));
    }
}

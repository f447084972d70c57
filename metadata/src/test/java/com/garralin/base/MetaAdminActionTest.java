/*
 * Drives the /metaAdmin endpoints through the test base's request helpers. Each test starts from a
 * freshly created PostgreSQL table with a table comment and one column comment. Registering the
 * table creates field metadata from its columns, and the tests then save and delete fields, manage
 * display groups and export the metadata as SQL. Each response carries a status of OK or FAILURE,
 * and data or a message.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MetaAdminActionTest extends ApplicationTestBase {

    private static final String TABLE = "t_meta_admin_test";

    @BeforeEach
    void createTable() {
        // Dropping the table first removes anything left by an earlier run that stopped before its
        // own cleanup.
        dropTables(TABLE);
        jdbcTemplate.execute("CREATE TABLE " + TABLE + " (f_id varchar(32) PRIMARY KEY, f_name varchar(50) NOT NULL, "
                + "f_area numeric(10,2), f_count integer, f_big bigint, f_note text, f_time timestamp)");
        // The table comment becomes the registered table alias, and the column comment becomes the
        // alias of f_name. Columns without a comment take their own name as alias, as f_time
        // shows.
        jdbcTemplate.execute("COMMENT ON TABLE " + TABLE + " IS '测试表'");
        jdbcTemplate.execute("COMMENT ON COLUMN " + TABLE + ".f_name IS '名称'");
    }

    @AfterEach
    void dropTable() {
        dropTables(TABLE);
    }

    /**
     * Registers the test table, which reads its columns and creates one field row per column.
     */
    private JsonNode addTable() throws Exception {
        return call(postJson("/metaAdmin/objectinfo/addWithFields", Collections.singletonMap("tableName", TABLE)));
    }

    private JsonNode fields() throws Exception {
        return call(get("/metaAdmin/fields").param("tableName", TABLE)).get("data");
    }

    /**
     * Scans the field list for an exact name and returns null when the name is absent.
     */
    private JsonNode field(String name) throws Exception {
        for (JsonNode field : fields()) {
            if (name.equals(field.get("fieldName").asText())) {
                return field;
            }
        }
        return null;
    }

    @Test
    void addTableGeneratesFieldsFromColumns() throws Exception {
        // The table name is matched with its quotes, so a longer name that merely contains it
        // would not count.
        assertTrue(call(get("/metaAdmin/objectinfo/unregistered")).get("data").toString().contains("\"" + TABLE + "\""));
        JsonNode added = addTable();
        assertEquals("OK", added.get("status").asText());
        assertEquals("测试表", added.get("data").get("tableAlias").asText());
        // The seven columns give seven field rows.
        assertEquals(7, fields().size());
        JsonNode name = field("f_name");
        assertEquals("varchar", name.get("fieldType").asText());
        assertEquals(50, name.get("length").asInt());
        // A NOT NULL column is stored with nullable 0, and a plain column such as f_time with 1.
        assertEquals(0, name.get("nullable").asInt());
        assertEquals("名称", name.get("alias").asText());
        assertEquals(added.get("data").get("id").asText(), name.get("tableId").asText());
        assertEquals("numeric", field("f_area").get("fieldType").asText());
        // For numeric(10,2) the stored length is the precision, 10.
        assertEquals(10, field("f_area").get("length").asInt());
        // Integer and bigint columns are stored under the type names int4 and int8.
        assertEquals("int4", field("f_count").get("fieldType").asText());
        assertEquals("int8", field("f_big").get("fieldType").asText());
        assertEquals("text", field("f_note").get("fieldType").asText());
        assertEquals("timestamp", field("f_time").get("fieldType").asText());
        assertEquals("f_time", field("f_time").get("alias").asText());
        assertEquals(1, field("f_time").get("nullable").asInt());

        assertTrue(call(get("/metaAdmin/tables")).get("data").toString().contains("\"" + TABLE + "\""));
        assertFalse(call(get("/metaAdmin/objectinfo/unregistered")).get("data").toString().contains("\"" + TABLE + "\""));
        // dbColumns lists columns in table order, so the primary key column comes first.
        assertEquals("f_id", call(get("/metaAdmin/dbColumns").param("tableName", TABLE)).get("data").get(0).get("column_name").asText());

        // Registering the same table twice fails, and so does registering a table that does not
        // exist.
        assertEquals("FAILURE", addTable().get("status").asText());
        assertEquals("FAILURE", call(postJson("/metaAdmin/objectinfo/addWithFields",
                Collections.singletonMap("tableName", "t_no_such_table"))).get("status").asText());
    }

    @Test
    void fieldsAreSavedAndDeleted() throws Exception {
        Map<String, Object> missing = new HashMap<>();
        missing.put("tableName", TABLE);
        missing.put("fieldName", "f_missing");
        // A field whose column is not in the table is refused, and the message names that column.
        JsonNode refused = call(postJson("/metaAdmin/fields/save", missing));
        assertEquals("FAILURE", refused.get("status").asText());
        assertTrue(refused.get("message").asText().contains("f_missing"));

        // Each request map is copied from the first so that it keeps the table name.
        Map<String, Object> name = new HashMap<>(missing);
        name.put("fieldName", "f_name");
        name.put("fieldType", "varchar");
        String nameId = call(postJson("/metaAdmin/fields/save", name)).get("data").get("id").asText();
        Map<String, Object> area = new HashMap<>(missing);
        area.put("fieldName", "f_area");
        Map<String, Object> count = new HashMap<>(missing);
        count.put("fieldName", "f_count");
        JsonNode batch = call(postJson("/metaAdmin/fields/batchSave", Arrays.asList(area, count)));
        assertEquals(2, batch.get("data").size());
        // An empty batch is refused.
        assertEquals("FAILURE", call(postJson("/metaAdmin/fields/batchSave", Collections.emptyList())).get("status").asText());
        assertEquals(3, fields().size());

        assertEquals("OK", call(delete("/metaAdmin/fields/" + nameId)).get("status").asText());
        assertEquals("OK", call(postJson("/metaAdmin/fields/batchDelete", Arrays.asList(
                batch.get("data").get(0).get("id").asText(), batch.get("data").get(1).get("id").asText()))).get("status").asText());
        assertEquals(0, fields().size());
        // Deleting an id that is already gone fails.
        assertEquals("FAILURE", call(delete("/metaAdmin/fields/" + nameId)).get("status").asText());
    }

    /**
     * Builds one group entry that links a field to a group code, with a position and visibility 1.
     */
    private Map<String, Object> group(String code, String fieldId, int order) {
        Map<String, Object> group = new HashMap<>();
        group.put("tableName", TABLE);
        group.put("groupCode", code);
        group.put("fieldId", fieldId);
        group.put("fieldOrder", order);
        group.put("visible", 1);
        return group;
    }

    private JsonNode groups(String code) throws Exception {
        return call(get("/metaAdmin/groups").param("tableName", TABLE).param("groupCode", code)).get("data");
    }

    @Test
    void groupsAreSavedRenamedAndDeleted() throws Exception {
        addTable();
        String nameId = field("f_name").get("id").asText();
        String areaId = field("f_area").get("id").asText();
        call(postJson("/metaAdmin/groups/batchSave", Arrays.asList(group("web", nameId, 1), group("web", areaId, 2))));
        // Saving the web group again with only f_area replaces its earlier two entries, so web has
        // one entry and the three rows in total come from web plus app.
        JsonNode saved = call(postJson("/metaAdmin/groups/batchSave", Arrays.asList(group("web", areaId, 1))));
        assertEquals("OK", saved.get("status").asText());
        call(postJson("/metaAdmin/groups/batchSave", Arrays.asList(group("app", nameId, 1), group("app", areaId, 2))));
        JsonNode web = groups("web");
        assertEquals(1, web.size());
        assertEquals("f_area", web.get(0).get("modelFields").get("fieldName").asText());
        assertEquals(3, groups("").size());

        // Renaming a group to a code that already exists on the table fails; renaming it to an
        // unused code moves its entries.
        assertEquals("FAILURE", call(post("/metaAdmin/groups/rename").param("tableName", TABLE)
                .param("oldCode", "web").param("newCode", "app")).get("status").asText());
        assertEquals("OK", call(post("/metaAdmin/groups/rename").param("tableName", TABLE)
                .param("oldCode", "web").param("newCode", "pc")).get("status").asText());
        assertEquals(0, groups("web").size());
        assertEquals(1, groups("pc").size());

        // Groups can be deleted one row at a time by id or all at once by code.
        assertEquals("OK", call(delete("/metaAdmin/groups/" + groups("pc").get(0).get("id").asText())).get("status").asText());
        assertEquals(0, groups("pc").size());
        assertEquals("OK", call(delete("/metaAdmin/groups/byCode").param("tableName", TABLE).param("groupCode", "app")).get("status").asText());
        assertEquals(0, groups("").size());
    }

    @Test
    void objectinfoIsSavedAndMetadataExportedAsRunnableSql() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("tableName", "t_meta_admin_view");
        // The alias holds a single quote; the test only checks that saving succeeds, then deletes
        // that row by id.
        info.put("tableAlias", "O'Brien");
        JsonNode saved = call(postJson("/metaAdmin/objectinfo/save", info));
        assertEquals("OK", saved.get("status").asText());
        jdbcTemplate.update("DELETE FROM tb_model_objectinfo WHERE f_id = ?", saved.get("data").get("id").asText());

        addTable();
        call(postJson("/metaAdmin/groups/batchSave", Arrays.asList(group("web", field("f_name").get("id").asText(), 1))));
        String sql = call(get("/metaAdmin/exportSql").param("tableName", TABLE)).get("data").asText();
        List<Map<String, Object>> before = jdbcTemplate.queryForList("SELECT * FROM tb_model_fields WHERE f_tablename = ? ORDER BY f_order", TABLE);
        // Running the exported script twice must leave the field rows unchanged and give one group
        // entry and one objectinfo row, so the script can be rerun without duplicating anything.
        jdbcTemplate.execute(sql);
        jdbcTemplate.execute(sql);
        assertEquals(before, jdbcTemplate.queryForList("SELECT * FROM tb_model_fields WHERE f_tablename = ? ORDER BY f_order", TABLE));
        assertEquals(1, groups("web").size());
        assertEquals(1, jdbcTemplate.queryForObject("SELECT count(*) FROM tb_model_objectinfo WHERE f_tablename = ?", Integer.class, TABLE));
        // Exporting a table that is not registered fails.
        assertEquals("FAILURE", call(get("/metaAdmin/exportSql").param("tableName", "t_no_such_table")).get("status").asText());
    }
}

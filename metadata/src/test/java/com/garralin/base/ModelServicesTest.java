/*
 * Integration tests for the metadata services and for the query-string filter and sort syntax that
 * their page methods accept, run against the database and jdbcTemplate inherited from
 * ApplicationTestBase. Each test saves rows through a service or repository, reads them back
 * through finders, page queries or specifications, and asserts the exact rows and their order.
 * Test data is recognised only by name: object infos start with t_q_, field and group rows use
 * t_q_fields, relations use t_q_main, and versions start with q-. cleanUp deletes by exactly those
 * patterns after every test, so new test rows must keep these names or they will linger.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.dao.RegionVersionRepository;
import com.garralin.base.domain.RegionVersion;
import com.garralin.base.metadata.dao.IModelObjectinfoDao;
import com.garralin.base.metadata.dao.IModelRelateInfoDao;
import com.garralin.base.metadata.domain.ModelConfig;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelGroup;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.metadata.domain.ModelRelateInfo;
import com.garralin.base.metadata.service.ModelConfigService;
import com.garralin.base.metadata.service.ModelFieldsService;
import com.garralin.base.metadata.service.ModelGroupService;
import com.garralin.base.metadata.service.ModelObjectinfoService;
import com.garralin.base.metadata.service.ModelRelateInfoService;
import com.garralin.base.support.QuerySpecification;
import com.garralin.base.support.QuerySpecificationEx;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

class ModelServicesTest extends ApplicationTestBase {

    @Autowired
    private ModelConfigService modelConfigService;
    @Autowired
    private ModelObjectinfoService modelObjectinfoService;
    @Autowired
    private ModelFieldsService modelFieldsService;
    @Autowired
    private ModelGroupService modelGroupService;
    @Autowired
    private ModelRelateInfoService modelRelateInfoService;
    @Autowired
    private IModelObjectinfoDao modelObjectinfoDao;
    @Autowired
    private IModelRelateInfoDao modelRelateInfoDao;
    @Autowired
    private RegionVersionRepository regionVersionRepository;

    @AfterEach
    void cleanUp() {
        // The Java string "\\_" reaches SQL as \_, which escapes LIKE's single-character wildcard,
        // so only names that literally begin with t_q_ are removed.
        jdbcTemplate.update("DELETE FROM tb_model_objectinfo WHERE f_tablename LIKE 't\\_q\\_%'");
        jdbcTemplate.update("DELETE FROM tb_model_fields WHERE f_tablename = 't_q_fields'");
        jdbcTemplate.update("DELETE FROM tb_model_group WHERE f_tablename = 't_q_fields'");
        // Only rows whose main table is t_q_main are caught here, so the test deletes its
        // t_q_other relation itself.
        jdbcTemplate.update("DELETE FROM tb_model_relateinfo WHERE f_maintablename = 't_q_main'");
        // Removes the RegionVersion rows q-1 to q-3 written by the date-filter test.
        jdbcTemplate.update("DELETE FROM tb_region_version WHERE f_version LIKE 'q-%'");
    }

    /**
     * Saves through the service, and the returned entity carries the id that later finders and
     * deletes use. The test expects that id to be a string of digits.
     */
    private ModelObjectinfo objectinfo(String tableName, int order, String state) {
        ModelObjectinfo info = new ModelObjectinfo();
        info.setTableName(tableName);
        info.setOrder(order);
        info.setState(state);
        return modelObjectinfoService.saveModelObjectinfo(info);
    }

    /**
     * Keeps the list order, so assertions on the result also check the sort.
     */
    private List<String> names(List<ModelObjectinfo> infos) {
        return infos.stream().map(ModelObjectinfo::getTableName).collect(Collectors.toList());
    }

    /**
     * Runs the full lifecycle on an empty config: the generated id must be positive, findById must
     * return an equal entity, and after the delete findById must return null.
     */
    @Test
    void configSavedFoundPagedAndDeleted() {
        ModelConfig config = modelConfigService.saveModelConfig(new ModelConfig());
        assertTrue(config.getId() > 0);
        assertEquals(config, modelConfigService.findById(config.getId()));
        // The filter string is Q_<field>_<type>_<operator>=value and the sort string is
        // SORT_<field>_<direction>. The last two arguments are the page index and the page size.
        assertEquals(1, modelConfigService.findPages("Q_id_N_EQ=" + config.getId(), "SORT_id_DESC", 0, 10).getTotalElements());
        modelConfigService.delModelConfig(config.getId());
        assertNull(modelConfigService.findById(config.getId()));
    }

    @Test
    void objectinfoPagesFilterAndSortAsBothSpecificationsDo() {
        ModelObjectinfo a = objectinfo("t_q_a", 1, "1");
        objectinfo("t_q_b", 2, "2");
        objectinfo("t_q_c", 3, "1");
        assertTrue(a.getId().matches("\\d+"));
        // Trace: LFK on t_q_ keeps a, b and c. The bracketed group joins order >= 3 and state = 2
        // with OR, which keeps c (order 3) and b (state 2) and drops a (order 1, state "1").
        // Sorting by order descending then gives c, b.
        String filter = "Q_tableName_S_LFK=t_q_;(QA_order_N_GE=3;QOR_state_S_EQ=2)";
        Page<ModelObjectinfo> page = modelObjectinfoService.findPages(filter, "SORT_order_DESC", 0, 10);
        assertEquals(Arrays.asList("t_q_c", "t_q_b"), names(page.getContent()));
        // Running the same filter through QuerySpecificationEx with the page's Sort must give the
        // same list as the service, so the two specification classes read the syntax alike.
        assertEquals(names(page.getContent()), names(modelObjectinfoDao.findAll(new QuerySpecificationEx<>(filter),
                page.getSort())));
        // IN takes a comma-separated list. x and y match no rows, so the OR with tableName = y
        // adds nothing, and the ascending name sort leaves a, b.
        assertEquals(Arrays.asList("t_q_a", "t_q_b"), names(modelObjectinfoService.findPages(
                "Q_tableName_S_IN=t_q_a,t_q_b,x;QOR_tableName_S_EQ=y", "SORT_tableName_ASC", 0, 10).getContent()));
        // Page index 1 with size 2 over the three t_q_ rows leaves one row. An empty sort string
        // is accepted.
        assertEquals(1, modelObjectinfoService.findPages("Q_tableName_S_LFK=t_q_", "", 1, 2).getContent().size());
        assertEquals(a, modelObjectinfoService.findByTableName("t_q_a"));
        modelObjectinfoService.delModelObjectinfo(a.getId());
        assertNull(modelObjectinfoService.findById(a.getId()));
    }

    @Test
    void dateTermsFilterByEpochMilliseconds() {
        for (int i = 1; i <= 3; i++) {
            RegionVersion version = new RegionVersion();
            version.setVersion("q-" + i);
            // The create dates are 1600000001000, 1600000002000 and 1600000003000 ms for q-1, q-2
            // and q-3.
            version.setCreateDate(new Date(1_600_000_000_000L + i * 1000L));
            regionVersionRepository.save(version);
        }
        List<RegionVersion> between = regionVersionRepository.findAll(new QuerySpecification<>(
                "Q_version_S_LFK=q-;Q_createDate_D_BTW=1600000001500&&1600000003000"));
        // BTW takes both bounds in one value, split by &&. q-1 at ...1000 lies below
        // 1600000001500, while q-3 sits exactly on the upper bound and is still returned, so the
        // upper bound is inclusive. The names are sorted because findAll promises no order.
        assertEquals(Arrays.asList("q-2", "q-3"), between.stream().map(RegionVersion::getVersion).sorted().collect(Collectors.toList()));
        // Only q-1 (…1000) is below 1600000001500.
        assertEquals(1, regionVersionRepository.findAll(new QuerySpecification<>(
                "Q_version_S_LFK=q-;Q_createDate_D_LT=1600000001500")).size());
    }

    @Test
    void fieldsGroupsAndRelations() {
        ModelFields field = new ModelFields();
        field.setTableName("t_q_fields");
        // This table id is the key that findByTableId matches below.
        field.setTableId("77");
        field.setFieldName("f_name");
        field.setOrder(1);
        field = modelFieldsService.saveModelFields(field);
        assertEquals(1, modelFieldsService.findByTableId("77").size());
        assertEquals(1, modelFieldsService.findPages("Q_tableName_S_EQ=t_q_fields;Q_order_N_LE=1", "SORT_order_ASC", 0, 5).getTotalElements());
        // The group is built with group code "web" and table t_q_fields around the saved field.
        // The assertions below expect its fieldId to equal that field's id and expect
        // findModelFields to report isListShow 0.
        ModelGroup group = modelGroupService.saveModelGroup(new ModelGroup(null, "web", null, 1, "t_q_fields", 0, field));
        assertEquals(field.getId(), modelGroupService.findById(group.getId()).getFieldId());
        assertEquals(1, modelGroupService.findPages("Q_groupCode_S_EQ=web;Q_tableName_S_EQ=t_q_fields", "", 0, 5).getTotalElements());
        assertEquals(0, modelGroupService.findModelFields("t_q_fields", "web").get(0).getIsListShow());
        modelGroupService.delModelGroup(group.getId());
        modelFieldsService.delModelFields(field.getId());
        assertNull(modelFieldsService.findById(field.getId()));

        modelRelateInfoDao.save(new ModelRelateInfo(null, "t_q_main", "t_q_rel", "f_main_id", "rel"));
        modelRelateInfoDao.save(new ModelRelateInfo(null, "t_q_other", "t_q_main", "f_main_id", "rel"));
        // Only the first relation has t_q_main as its main table; the second names it as the
        // related table. The single expected result shows the lookup matches the main-table column
        // only.
        List<ModelRelateInfo> relations = modelRelateInfoService.findByMainTableName("t_q_main");
        assertEquals(1, relations.size());
        assertEquals("t_q_rel", relations.get(0).getRelTableName());
        // This row escapes cleanUp's filter, so it is removed here. A failing assertion above
        // leaves it behind.
        jdbcTemplate.update("DELETE FROM tb_model_relateinfo WHERE f_maintablename = 't_q_other'");
    }
}

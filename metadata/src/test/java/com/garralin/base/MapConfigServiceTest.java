/*
 * Exercises MapConfigService on map configs, data types and map services of config types 1 and 2.
 * Rows are created through the service helpers and are usually checked by direct SQL on the
 * tables. Sort order is checked through the stored f_sort value. Data types are read back through
 * their config type, 2, which new types receive. Cleanup runs before and after each test, so a
 * failed run cannot leave rows behind for the next one.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.domain.MapConfig;
import com.garralin.base.domain.MapDataType;
import com.garralin.base.domain.MapService;
import com.garralin.base.dto.LayerState;
import com.garralin.base.service.MapConfigService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Map configuration of config types 1 and 2, which the test owns.
 */
class MapConfigServiceTest extends ApplicationTestBase {

    @Autowired
    private MapConfigService mapConfigService;

    /**
     * Services are deleted first because they are found through the ids of their parent data
     * types. Once the types are gone, those services could no longer be matched.
     */
    @BeforeEach
    @AfterEach
    void cleanUp() {
        jdbcTemplate.update("DELETE FROM tb_map_service WHERE f_pid IN (SELECT f_id FROM tb_map_datatype WHERE f_configtype IN (1, 2))");
        jdbcTemplate.update("DELETE FROM tb_map_datatype WHERE f_configtype IN (1, 2)");
        jdbcTemplate.update("DELETE FROM tb_map_config WHERE f_configtype IN (1, 2)");
    }

    /**
     * Saves a config of the given type with an empty JSON body and returns the stored entity,
     * including its id.
     */
    private MapConfig config(int configtype) {
        MapConfig config = new MapConfig();
        config.setConfigtype(configtype);
        config.setConfig("{}");
        return mapConfigService.AddOneMapConfig(config);
    }

    private MapDataType type(String name, String layerType) {
        MapDataType type = new MapDataType();
        type.setName(name);
        type.setType(layerType);
        return mapConfigService.addOneMapDataType(type);
    }

    private MapService service(String pid, String name) {
        MapService service = new MapService();
        service.setPid(pid);
        service.setName(name);
        service.setIsVisible(1);
        return mapConfigService.addOneMapService(service);
    }

    /**
     * Reads names straight from the table, ordered by f_sort, so the assertions see the stored
     * order.
     */
    private List<String> serviceNames(String pid) {
        return jdbcTemplate.queryForList("SELECT f_name FROM tb_map_service WHERE f_pid = ? ORDER BY f_sort", String.class, pid);
    }

    /**
     * Lists type names through the service, so its order is the service's own order for config
     * type 2.
     */
    private List<String> typeNames() {
        return mapConfigService.queryMapDataTypeByConfigtype(2).stream().map(MapDataType::getName).collect(Collectors.toList());
    }

    @Test
    void configsByTypeAndDefault() {
        MapConfig first = config(1);
        MapConfig second = config(1);
        mapConfigService.updateMapConfigbyConfigtype("{\"zoom\":3}", 1);
        assertEquals("{\"zoom\":3}", mapConfigService.queryMapConfigbyConfigtype(1).getConfig());
        assertNull(mapConfigService.queryMapConfigbyConfigtype(2));
        mapConfigService.updateSthById(first.getId(), "sth");
        assertEquals("sth", jdbcTemplate.queryForObject("SELECT f_sth FROM tb_map_config WHERE f_id = ?", String.class, first.getId()));
        // Setting the first config as default after the second leaves the first at 1 and clears
        // the second to 0.
        mapConfigService.setMapConfigIsDefault(second.getId());
        mapConfigService.setMapConfigIsDefault(first.getId());
        assertEquals(Arrays.asList(1, 0), Arrays.asList(
                jdbcTemplate.queryForObject("SELECT f_isdefault FROM tb_map_config WHERE f_id = ?", Integer.class, first.getId()),
                jdbcTemplate.queryForObject("SELECT f_isdefault FROM tb_map_config WHERE f_id = ?", Integer.class, second.getId())));
    }

    @Test
    void dataTypesAddedRenamedDefaultFoundMovedDeleted() {
        MapDataType a = type("a", "Vector");
        MapDataType b = type("b", "Image");
        MapDataType c = type("c", "Terrain");
        // Sort numbers are handed out in insertion order, starting at 1.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(a.getSort(), b.getSort(), c.getSort()));
        assertEquals(Integer.valueOf(2), a.getConfigtype());
        mapConfigService.updateMapDataTypeName(a.getId(), "a2");
        // Saving an existing type again with sort 99 keeps its stored sort of 2, so this path does
        // not take the caller's sort.
        b.setName("b2");
        b.setSort(99);
        mapConfigService.addOneMapDataType(b);
        assertEquals(2, mapConfigService.findMapDataTypeById(b.getId()).getSort());
        // Passing a and b makes b the default, which the next line checks.
        mapConfigService.updateMapDataTypeStatusById(a.getId(), b.getId());
        assertEquals(1, mapConfigService.findMapDataTypeById(b.getId()).getIsDefault());
        assertEquals(b.getId(), mapConfigService.findMapDataTypeByName("b2", 2, "add").getId());
        assertNull(mapConfigService.findMapDataTypeByName("x", 2, "add"));
        // The edit-state query leaves out rows named as searched, so it finds none.
        assertNull(mapConfigService.findMapDataTypeByName("c", 2, "edit"));

        // Swapping the sorts of a and b turns a2, b2, c into b2, a2, c. Moving c to the top and
        // then to the bottom gives c, b2, a2 and then b2, a2, c again.
        mapConfigService.exchangeSortById(a.getId(), b.getId(), "dataType");
        assertEquals(Arrays.asList("b2", "a2", "c"), typeNames());
        mapConfigService.exchangeToTop(c.getId(), "dataType");
        assertEquals(Arrays.asList("c", "b2", "a2"), typeNames());
        mapConfigService.exchangeToBottom(c.getId(), "dataType");
        assertEquals(Arrays.asList("b2", "a2", "c"), typeNames());

        service(a.getId(), "s1");
        // Deletes the type together with its services, so the service s1 under it is gone too.
        mapConfigService.deleteOneMapDataTypeAndServices(a.getId());
        assertEquals(0, serviceNames(a.getId()).size());
        MapService s2 = service(b.getId(), "s2");
        // Levels and ids are paired by position in two comma lists. Level 1 with c deletes that
        // data type, and level 2 with s2 deletes that service, leaving only b2 with no services.
        mapConfigService.deleteOneMapDataType("1,2,", c.getId() + "," + s2.getId() + ",");
        assertEquals(Arrays.asList("b2"), typeNames());
        assertEquals(0, serviceNames(b.getId()).size());
        // Fewer levels than ids: the id without a level is skipped.
        mapConfigService.deleteOneMapDataType("1,", b.getId() + "," + type("d", "Image").getId());
        // Only b's id had a level, so b is deleted and d remains.
        assertEquals(Arrays.asList("d"), typeNames());
    }

    @Test
    void servicesAddedCopiedMovedAndDeleted() {
        MapDataType from = type("from", "Vector");
        MapDataType to = type("to", "Image");
        MapService s1 = service(from.getId(), "s1");
        // Each array entry becomes a service under the given parent; svrType is stored as the
        // type, and sorts continue after s1, so s3 gets 3.
        mapConfigService.addMoreMapService("[{\"name\":\"s2\",\"url\":\"http://u2\",\"svrType\":\"wms\"},"
                + "{\"name\":\"s3\",\"url\":\"http://u3\",\"svrType\":\"wmts\"}]", from.getId());
        assertEquals(Arrays.asList("s1", "s2", "s3"), serviceNames(from.getId()));
        MapService s3 = mapConfigService.findMapServiceById(jdbcTemplate.queryForObject(
                "SELECT f_id FROM tb_map_service WHERE f_name = 's3' AND f_pid = ?", String.class, from.getId()));
        assertEquals("wmts", s3.getType());
        assertEquals(3, s3.getSort());

        // Swapping s1 and s3 gives s3, s2, s1. Moving s1 to the top gives s1, s3, s2, and moving
        // it to the bottom restores s3, s2, s1.
        mapConfigService.exchangeSortById(s1.getId(), s3.getId(), "mapService");
        assertEquals(Arrays.asList("s3", "s2", "s1"), serviceNames(from.getId()));
        mapConfigService.exchangeToTop(s1.getId(), "mapService");
        assertEquals(Arrays.asList("s1", "s3", "s2"), serviceNames(from.getId()));
        mapConfigService.exchangeToBottom(s1.getId(), "mapService");
        assertEquals(Arrays.asList("s3", "s2", "s1"), serviceNames(from.getId()));

        service(to.getId(), "own");
        // Mode "0" appends copies after the target's own service. The order among the copies is
        // not fixed, so the test sorts them before comparing.
        mapConfigService.findMapServiceByPid(to.getId(), from.getId(), "0");
        List<String> appended = serviceNames(to.getId());
        assertEquals("own", appended.get(0));
        assertEquals(Arrays.asList("s1", "s2", "s3"), appended.subList(1, 4).stream().sorted().collect(Collectors.toList()));
        // Mode "1" replaces the target's services, so "own" no longer appears.
        mapConfigService.findMapServiceByPid(to.getId(), from.getId(), "1");
        assertEquals(Arrays.asList("s1", "s2", "s3"), serviceNames(to.getId()).stream().sorted().collect(Collectors.toList()));
        // A source with no services gives null.
        assertNull(mapConfigService.findMapServiceByPid(to.getId(), "none", "0"));

        mapConfigService.updateMapServiceLayersById(s1.getId(), "0,1");
        assertEquals("0,1", mapConfigService.findMapServiceById(s1.getId()).getLayers());
        // Saving an existing service with a new pid leaves it under its old parent.
        s1.setName("s1b");
        s1.setPid(to.getId());
        mapConfigService.addOneMapService(s1);
        assertEquals(from.getId(), mapConfigService.findMapServiceById(s1.getId()).getPid());
        mapConfigService.deleteOneMapService(s1.getId());
        assertEquals(Arrays.asList("s3", "s2"), serviceNames(from.getId()));
        mapConfigService.deleteMapServicesByPid(from.getId());
        assertEquals(0, serviceNames(from.getId()).size());
    }

    @Test
    void allConfigAsJsonAndLayerState() {
        MapConfig config = config(2);
        MapDataType vector = type("vector", "Vector");
        type("image", "Image");
        service(vector.getId(), "roads");
        // The result holds the type's config under MapConfig and the data types under LayerConfig,
        // each with its services as children; a type without services has an empty children array.
        JSONObject json = mapConfigService.queryAllMapConfig("2");
        assertEquals(config.getId(), json.getJSONObject("MapConfig").getString("id"));
        JSONArray layers = json.getJSONArray("LayerConfig");
        assertEquals("vector", layers.getJSONObject(0).getString("name"));
        assertEquals("roads", layers.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
        assertEquals(0, layers.getJSONObject(1).getJSONArray("children").size());
        // Here only the Vector type has a service; the Image type, which has none, does not set
        // its flag.
        LayerState state = mapConfigService.queryLayerState("2");
        assertTrue(state.isV());
        assertFalse(state.isI());
        assertFalse(state.isT());
    }
}

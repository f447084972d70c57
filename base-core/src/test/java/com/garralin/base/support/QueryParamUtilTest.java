/*
 * Checks the parsed tree rather than SQL. Names keep their inner underscores, and a group is
 * marked nest and takes OR from its first, QOR, term. Values stay raw text, a blank filter gives
 * an empty list, and the unknown type code X throws IllegalArgumentException.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Sort;

class QueryParamUtilTest {

    @Test
    void termsAndNestedGroupsParse() {
        // This flattens to the LK term plus one group key, so two entries come back: the term
        // itself and the group with two children.
        List<QueryFilterParam> params = QueryParamUtil.parseQueryFilterParams(
                "Q_table_name_S_LK=ab;(QOR_order_N_GE=2;QA_createDate_D_BTW=1&&2)");
        assertEquals(2, params.size());
        QueryFilterParam first = params.get(0);
        assertEquals("table_name", first.getParamName());
        assertEquals(QueryFilterParam.FieldType.StringField, first.getFieldType());
        assertEquals(QueryFilterParam.OperationModel.LK, first.getOperationMode());
        assertEquals("ab", first.getParamValue());
        QueryFilterParam group = params.get(1);
        assertTrue(group.isNest());
        assertEquals(QueryFilterParam.JoinModel.OR, group.getJoinModel());
        // Index 1 is the QA date term; its "&&" is not split at parse time.
        assertEquals("1&&2", group.getChildrens().get(1).getParamValue());
        assertEquals(QueryFilterParam.FieldType.DateField, group.getChildrens().get(1).getFieldType());
        assertTrue(QueryParamUtil.parseQueryFilterParams(" ").isEmpty());
        assertThrows(IllegalArgumentException.class, () -> QueryParamUtil.parseQueryFilterParams("Q_name_X_EQ=1"));
    }

    @Test
    void sortParses() {
        // Sort equality compares the orders in sequence, so DESC on create_time must come before
        // ASC on id.
        assertEquals(Sort.by(Sort.Order.desc("create_time"), Sort.Order.asc("id")),
                QueryParamUtil.parseSortParams("SORT_create_time_DESC;SORT_id_ASC"));
        // Empty input builds no orders and so gives an unsorted Sort.
        assertTrue(QueryParamUtil.parseSortParams("").isUnsorted());
    }
}

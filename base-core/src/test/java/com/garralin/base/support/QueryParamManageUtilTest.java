/*
 * Pins the exact SQL text and bind values that QueryParamManageUtil produces. In the first case LK
 * wraps the value in "%", and N values become doubles. BTW splits "1,9" into two placeholders, and
 * IN gives one "?" per comma item. The group joins with the "and" of its first term, and that join
 * is left out inside the parentheses.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class QueryParamManageUtilTest {

    @Test
    void filterWithGroupGivesWhereAndValues() {
        QueryParamRes res = QueryParamManageUtil.parseQueryFilterParams(
                "Q_f_name_S_LK=ab;QOR_f_age_N_BTW=1,9;(QA_f_id_N_IN=1,2;QOR_f_code_S_EQ=x)");
        assertEquals("  1=1  and  f_name  like ?  or  f_age  between ? and ?  and (  f_id  in (?,?)  or  f_code  = ? )",
                res.getWhere());
        assertArrayEquals(new Object[]{"%ab%", 1.0, 9.0, 1.0, 2.0, "x"}, res.getValues());
    }

    @Test
    void sortGivesOrderBy() {
        // A lower-case "asc" still comes out as ASC, and a blank string gives empty text.
        assertEquals(" order by f_create_time DESC,f_id ASC",
                QueryParamManageUtil.parseSortParams("SORT_f_create_time_DESC;SORT_f_id_asc"));
        assertEquals("", QueryParamManageUtil.parseSortParams(" "));
    }

    @Test
    void badFieldNamesAreRefused() {
        // A space in the field name, a ";" inside it, or a "-" in a sort field must each be
        // refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> QueryParamManageUtil.parseQueryFilterParams("Q_f name_S_EQ=1"));
        assertThrows(RuntimeException.class, () -> QueryParamManageUtil.parseQueryFilterParams("Q_f;drop_S_EQ=1"));
        assertThrows(RuntimeException.class, () -> QueryParamManageUtil.parseSortParams("SORT_f-x_ASC"));
    }
}

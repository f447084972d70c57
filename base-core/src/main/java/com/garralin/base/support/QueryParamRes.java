package com.garralin.base.support;

import java.util.List;

/**
 * Result of QueryParamManageUtil: a where fragment with "?" placeholders and its bind values, as
 * a list for one term (value) or as an array for the whole filter (values).
 */
public class QueryParamRes {
    private String where;
    private List<Object> value;
    private Object[] values;

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }
}

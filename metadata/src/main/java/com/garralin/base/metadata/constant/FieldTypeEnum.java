package com.garralin.base.metadata.constant;

/**
 * Field types of tb_model_fields; f_fieldtype stores getType(), the lower-case name.
 */
public enum FieldTypeEnum {
    VARCHAR, TEXT, INT2, INT4, INT8, NUMERIC, TIMESTAMP, DATE, GEOMETRY;

    public String getType() {
        return name().toLowerCase();
    }
}

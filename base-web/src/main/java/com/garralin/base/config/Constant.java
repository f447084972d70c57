/*
 * Shared string constants: date format, comma separator, wildcard, and document type names.
 */
package com.garralin.base.config;

/**
 * 公用常量类
 */
public interface Constant {

    String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    String SEPARATOR = ",";

    String SMS_TAG = "示例单位";

    String ALL = "*";

    String PDF = "pdf";

    String OFD = "ofd";

    String HTML = "html";
}

package com.garralin.base.constant;

/**
 * 全局常量
 */
public class Constant {
    /**
     * api根目录
     */
    public static final String API_ROOT = "/api";
    /**
     * api版本
     */
    public static final String API_VERSION = "v1";
}

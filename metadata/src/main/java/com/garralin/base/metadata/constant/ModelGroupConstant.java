/*
 * Public static string keys: two for the web and app front ends, and two project keys for list and
 * detail-base.
 */
package com.garralin.base.metadata.constant;

public class ModelGroupConstant {

    /**
     * 前端
     */
    public static String SYS_WEB="web";

    /**
     * 移动端
     */
    public static String SYS_APP="app";

    /**
     * 对象属性
     */
    public static String PROJECT_LIST="project-list";

    /**
     * 对象属性
     */
    public static String PROJECT_DETAIL_BASE="project-detail-base";

}

package com.garralin.base.constants;

/**
 * 接口状态码
 */

public class StatusConstants {
    /**
     * 成功
     */
    public static final int success = 200;

    /**
     * 失败
     */
    public static final int failure = 1000;

    /**
     * 未登录
     */
    public static final int nologin = 1001;

    /**
     * 权限不足
     */
    public static final int nopermisson = 1002;

}

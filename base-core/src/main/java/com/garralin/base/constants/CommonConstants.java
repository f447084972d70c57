/*
 * Holds the string status values a response carries: success, failure, and login needed.
 */
package com.garralin.base.constants;

public abstract class CommonConstants {
    public static final String RESPONSE_STATUS_OK = "OK";
    public static final String RESPONSE_STATUS_FAILURE = "FAILURE";
    public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";
}

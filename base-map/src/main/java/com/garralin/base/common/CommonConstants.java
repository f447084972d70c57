/*
 * Defines the three status strings a response can carry, shared as constants.
 */
package com.garralin.base.common;

public abstract class CommonConstants {
	public static final String RESPONSE_STATUS_OK="OK";
	public static final String RESPONSE_STATUS_FAILURE="FAILURE";
	public static final String RESPONSE_STATUS_LOGINOUT="NEEDLOGIN";//需要重新登录
}

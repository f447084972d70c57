/*
 * Holds one constant, the initial MongoDB database name admin.
 */
package com.garralin.base.database.mongo;

/**
 * MongoDB工具类
 */
public class MongoDBUtil {

    public static final String INIT_DB = "admin";
}

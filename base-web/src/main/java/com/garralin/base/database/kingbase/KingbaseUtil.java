/*
 * Opens a JDBC connection to a Kingbase database from a DbConfigDTO's host, port, database name
 * and credentials.
 */
package com.garralin.base.database.kingbase;

import com.garralin.base.database.DbConfigDTO;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * kingbase工具类
 */
public class KingbaseUtil {

    /**
     * Returns null instead of throwing when the driver is missing or connecting fails, so callers
     * must check the result.
     */
    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        Connection connection = null;
        try {
            Class.forName("com.kingbase8.Driver");

            String dbUrlPattern = "jdbc:kingbase8://%s:%s/%s?useUnicode=true&characterEncoding=utf8&connectTimeout=5";
            String dbUrl = String.format(dbUrlPattern, dbConfigDTO.getIp(),
                    dbConfigDTO.getPort(), dbConfigDTO.getDb());
            String username = dbConfigDTO.getUsername();
            String password = dbConfigDTO.getPassword();
            // Sets the JVM-wide DriverManager login timeout to 10 seconds.
            DriverManager.setLoginTimeout(10);
            connection = DriverManager.getConnection(dbUrl, username, password);
        } catch (Exception ignored) {
        }
        return connection;
    }

}

/*
 * Opens a JDBC thin connection to an Oracle database addressed as host:port/name, built from a
 * DbConfigDTO.
 */
package com.garralin.base.database.oracle;

import com.garralin.base.database.DbConfigDTO;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Oracle工具类
 */
public class OracleUtil {

    /**
     * Returns null on any failure, including a missing driver; the JVM-wide login timeout is set
     * to 10 seconds before connecting.
     */
    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        Connection connection = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");

            // For example, host db1, port 1521 and name ORCL give jdbc:oracle:thin:@db1:1521/ORCL.
            String dbUrlPattern = "jdbc:oracle:thin:@%s:%s/%s";
            String dbUrl = String.format(dbUrlPattern, dbConfigDTO.getIp(),
                    dbConfigDTO.getPort(), dbConfigDTO.getDb());
            String username = dbConfigDTO.getUsername();
            String password = dbConfigDTO.getPassword();
            DriverManager.setLoginTimeout(10);
            connection = DriverManager.getConnection(dbUrl, username, password);
        } catch (Exception ignored) {
        }
        return connection;
    }
}

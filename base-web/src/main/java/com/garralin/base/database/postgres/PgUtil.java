/*
 * Connects to PostgreSQL in two ways: getConnection builds a plain JDBC connection, optionally to
 * a different database or schema than the DbConfigDTO names, and getDataSource builds an
 * initialized Druid pool. listDatabases runs on a connection the caller supplies and leaves
 * closing it to the caller; it closes only its own statement and result set.
 */
package com.garralin.base.database.postgres;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.StaticLog;

import com.alibaba.druid.pool.DruidDataSource;
import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.util.BaseUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Postgres工具类
 */
public class PgUtil {

    /**
     * Returns null instead of throwing if the driver is missing or connecting fails.
     */
    public static Connection getConnection(DbConfigDTO dbConfigDTO, String dbName, String schema) {
        Connection connection = null;
        try {
            Class.forName("org.postgresql.Driver");
            String dbUrlPattern = "jdbc:postgresql://%s:%s/%s?useUnicode=true&characterEncoding=utf8&connectTimeout=5&autoReconnect=true";
            if (StrUtil.isNotEmpty(schema)) {
                // The schema is appended as currentSchema, so unqualified table names resolve
                // there.
                dbUrlPattern += "&currentSchema=" + schema;
            }
            if (StrUtil.isEmpty(dbName)) {
                dbName = dbConfigDTO.getDb();
            }
            String dbUrl = String.format(dbUrlPattern, dbConfigDTO.getIp(), dbConfigDTO.getPort(), dbName);
            String username = dbConfigDTO.getUsername();
            String password = dbConfigDTO.getPassword();
            DriverManager.setLoginTimeout(10);
            connection = DriverManager.getConnection(dbUrl, username, password);
        } catch (Exception ignored) {
        }
        return connection;
    }

    public static Connection getConnection(DbConfigDTO dbConfigDTO, String dbName) {
        return PgUtil.getConnection(dbConfigDTO, dbName, null);
    }

    public static Connection getConnection(DbConfigDTO dbConfigDTO) {
        return PgUtil.getConnection(dbConfigDTO, null);
    }

    /**
     * Lists every database except template0 and template1; SQL errors become a RuntimeException
     * carrying the message.
     */
    public static List<String> listDatabases(Connection connection) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> databases = new ArrayList<>();
        try {
            String sql = "SELECT  pg_database.datname FROM  pg_database  WHERE  datname != 'template0' " +
                    "  AND datname != 'template1'";

            ps = connection.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                databases.add(rs.getString("datname"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("查询数据库信息失败 : " + e.getMessage());
        } finally {
            BaseUtil.close(ps, rs);
        }
        return databases;
    }

    /**
     * 获取DataSource
     */
    public static DataSource getDataSource(DbConfigDTO dbConfigDTO) {
        try {
            Class.forName("org.postgresql.Driver");
            DruidDataSource ds = new DruidDataSource();
            ds.setDriverClassName("org.postgresql.Driver");
            ds.setUrl("jdbc:postgresql://" + dbConfigDTO.getSimpleConfig());
            ds.setInitialSize(1);
            ds.setUsername(dbConfigDTO.getUsername());
            ds.setPassword(dbConfigDTO.getPassword());
            // These Druid settings stop retrying after a failed connection attempt and make
            // waiting requests fail quickly.
            ds.setBreakAfterAcquireFailure(true);
            ds.setFailFast(true);
            // Initializes the pool with one initial connection; any exception during setup is
            // logged and null is returned.
            ds.init();
            return ds;
        } catch (Exception e) {
            StaticLog.error("连接数据源 {} 失败 : " + e.getMessage(), dbConfigDTO.getSimpleConfig());
            return null;
        }
    }
}

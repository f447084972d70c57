/*
 * Checks that OracleConnectionFinder.find returns null for PostgreSQL connections in three cases.
 * The connection may come straight from DriverManager, from a Druid pool or from a c3p0 pool, so
 * both bare connections and pool-handed connections are covered.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.druid.pool.DruidDataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * Runs against the local PostgreSQL that .ci/postgres starts; no Oracle server is here.
 */
class OracleConnectionFinderTest {

    private static final String URL = "jdbc:postgresql://localhost:5432/garralin";

    @Test
    void postgresConnectionsBareAndPooledAreNotOracle() throws Exception {
        OracleConnectionFinder finder = new OracleConnectionFinder();
        // Try-with-resources closes the bare connection before either pool is opened.
        try (Connection bare = DriverManager.getConnection(URL, "garralin", "garralin")) {
            assertNull(finder.find(bare));
        }
        DruidDataSource druid = new DruidDataSource();
        druid.setUrl(URL);
        druid.setUsername("garralin");
        druid.setPassword("garralin");
        try (Connection pooled = druid.getConnection()) {
            assertNull(finder.find(pooled));
        } finally {
            // Each pool is closed in finally, so its physical connections are released even when
            // an assertion fails.
            druid.close();
        }
        ComboPooledDataSource c3p0 = new ComboPooledDataSource();
        c3p0.setJdbcUrl(URL);
        c3p0.setUser("garralin");
        c3p0.setPassword("garralin");
        try (Connection pooled = c3p0.getConnection()) {
            assertNull(finder.find(pooled));
        } finally {
            c3p0.close();
        }
    }
}

/*
 * Checks the Postgres, Kingbase and Oracle helpers against a live database: connecting, listing
 * databases, building a data source, and how each reports a connection that cannot be made.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.database.DbConfigDTO;
import com.garralin.base.database.kingbase.KingbaseUtil;
import com.garralin.base.database.oracle.OracleUtil;
import com.garralin.base.database.postgres.PgUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * Runs against the local database that .ci/postgres starts.
 */
class DatabaseUtilTest {

    /**
     * One server config reused by every test; the same host and port also serve the Kingbase
     * check.
     */
    private final DbConfigDTO config = new DbConfigDTO("localhost", 5432, "garralin", "garralin", "garralin");

    @Test
    void postgresConnectsAndListsDatabases() throws Exception {
        try (Connection connection = PgUtil.getConnection(config)) {
            List<String> databases = PgUtil.listDatabases(connection);
            assertTrue(databases.contains("garralin"));
            // listDatabases leaves out the template databases.
            assertFalse(databases.contains("template0") || databases.contains("template1"));
        }
        // The data source is checked by running select 1 on a connection it hands out.
        DataSource dataSource = PgUtil.getDataSource(config);
        try (Connection connection = dataSource.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("select 1")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        // Same server with a different password: getConnection and getDataSource return null
        // rather than throwing.
        DbConfigDTO wrong = new DbConfigDTO("localhost", 5432, "garralin", "garralin", "wrong");
        assertNull(PgUtil.getConnection(wrong));
        assertNull(PgUtil.getDataSource(wrong));
    }

    @Test
    void kingbaseConnectsThroughStandInAndOracleIsAbsent() throws Exception {
        try (Connection connection = KingbaseUtil.getConnection(config)) {
            assertNotNull(connection);
            assertTrue(connection.isValid(5));
        }
        // OracleUtil.getConnection also returns null when it cannot connect to the given host and
        // port.
        assertNull(OracleUtil.getConnection(new DbConfigDTO("localhost", 1521, "orcl", "scott", "tiger")));
    }
}

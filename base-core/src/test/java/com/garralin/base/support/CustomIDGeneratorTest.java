/*
 * Uses Mockito mocks to check that CustomIDGenerator returns the procedure's fifth output as a
 * Long. It also checks that the CallableStatement is closed both after a normal call and after a
 * call that fails with SQLException, and that the failure surfaces as HibernateException.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.junit.jupiter.api.Test;

class CustomIDGeneratorTest {

    @Test
    void statementIsClosedAfterEachCall() throws Exception {
        CallableStatement statement = mock(CallableStatement.class);
        Connection connection = mock(Connection.class);
        SessionImplementor session = mock(SessionImplementor.class);
        when(session.connection()).thenReturn(connection);
        when(connection.prepareCall(anyString())).thenReturn(statement);
        when(statement.getInt(5)).thenReturn(1000);
        // The generator is never configured, so table and field go to the statement as null, which
        // the mock accepts.
        CustomIDGenerator generator = new CustomIDGenerator();
        assertEquals(1000L, generator.generate(session, null));
        verify(statement).close();

        when(statement.execute()).thenThrow(new SQLException("no procedure"));
        assertThrows(HibernateException.class, () -> generator.generate(session, null));
        // The count is cumulative: one close from the first call plus one from the failing call.
        verify(statement, times(2)).close();
    }
}

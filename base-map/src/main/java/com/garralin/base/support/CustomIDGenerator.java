/*
 * Makes primary keys for Hibernate by calling the database procedure DT_GETNEXTVALUE with the
 * table and field named in the generator parameters. configure must run before generate so that
 * those two are set.
 */
package com.garralin.base.support;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomIDGenerator implements IdentifierGenerator, Configurable{
	
	Logger logger = LoggerFactory.getLogger(CustomIDGenerator.class);
	String table;
    String field;

    @Override
    public void configure(Type type, Properties params, Dialect dialect)
        throws MappingException {
        // Both values come from the generator's parameters, and nothing checks that they are
        // present.
        table = (String)params.get("table");
        field = (String)params.get("field");
    }

    @Override
    public Serializable generate(SessionImplementor session, Object object)
        throws HibernateException {
        try (CallableStatement callableStatement = session.connection().prepareCall("{call DT_GETNEXTVALUE(?,?,?,?,?)}")) {
            callableStatement.setString(1, table);
            callableStatement.setString(2, field);
            callableStatement.setInt(3, 10000);
            callableStatement.setInt(4, 1);
            callableStatement.registerOutParameter(5,
                java.sql.Types.INTEGER);
            callableStatement.execute();

            // The procedure's fifth parameter is an output and holds the new value as an INTEGER;
            // it is widened to long, so the id comes back as a Long.
            int id = callableStatement.getInt(5);

            return (long) id;
        } catch (SQLException e) {
            // An SQL failure is logged with its stack trace and turned into a HibernateException,
            // so the insert stops.
            logger.error("调用存储过程出错", e);
        	throw new HibernateException("无法调用存储过程生成主键");
        }
    }
}

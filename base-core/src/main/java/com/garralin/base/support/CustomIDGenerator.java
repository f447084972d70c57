/*
 * Supplies Hibernate entity identifiers by calling the DT_GETNEXTVALUE database procedure.
 * configure reads the table and field names from the generator parameters. The Hibernate-facing
 * generate casts its session and delegates to the SessionImplementor overload, which binds those
 * names and reads the fifth, integer output parameter as the new id.
 */
package com.garralin.base.support;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomIDGenerator implements IdentifierGenerator, Configurable {
    Logger logger = LoggerFactory.getLogger(CustomIDGenerator.class);
    String table;
    String field;

    @Override public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        // A missing 'table' or 'field' parameter leaves the field null, and configure must run
        // before generate for either to be set.
        this.table = (String)params.get("table");
        this.field = (String)params.get("field");
    }

    // 通过存储过程 DT_GETNEXTVALUE 获取下一个主键值（第5个参数为输出）
    public Serializable generate(SessionImplementor session, Object obj) throws HibernateException {
        // Try-with-resources closes the statement on both success and failure, while the
        // connection belongs to the session and is not closed here.
        try (CallableStatement stmt = session.connection().prepareCall("{call DT_GETNEXTVALUE(?,?,?,?,?)}")) {
            stmt.setString(1, table);
            stmt.setString(2, field);
            stmt.setInt(3, 1000);
            stmt.setInt(4, 1);
            stmt.registerOutParameter(5, Types.INTEGER);
            stmt.execute();
            int id = stmt.getInt(5);
            // The INTEGER output is widened, so ids come back as Long values: an output of 42
            // becomes 42L.
            return (long) id;
        }catch(SQLException e){
            logger.error("调用存储过程出错", e);
            throw new HibernateException("无法调用存储过程生成主键");
        }
    }

    /* (non-Javadoc)
     * @see org.hibernate.id.IdentifierGenerator#generate(org.hibernate.engine.spi.SharedSessionContractImplementor, java.lang.Object)
     */
    @Override public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o)
        throws HibernateException {
        // Delegates through a cast, so the session passed in must also implement
        // SessionImplementor.
        return generate((SessionImplementor) sharedSessionContractImplementor, o);
    }


}
